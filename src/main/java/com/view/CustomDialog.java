/*
 * Builds a dialog in two steps: Builder collects a title, a message, an optional custom view and
 * button labels with listeners, and create inflates R.layout.dialog_custom, fills in only the
 * parts that were set and wires each button. A button runs its listener, then dismisses the
 * dialog. create returns the dialog unshown.
 */
package com.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cinema.activity.R;

/**
 * Dialog with title, message or a custom view, and up to two buttons. A button calls its listener
 * and then closes the dialog.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Fields left unset leave the matching views of the layout as they were inflated.
	 */
	public static class Builder {
		private Context context;
		private CharSequence title;
		private CharSequence message;
		private View contentView;
		/**
		 * String resource ids; 0 means the button is not set.
		 */
		private int positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			// The text is resolved at once, so the context has to be usable when this is called.
			this.title = context.getText(title);
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getText(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setView(View view) {
			this.contentView = view;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Has to come before setContentView, which runs near the end of create.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Inflated without a parent, so the root's own layout parameters are not applied and
			// the dialog window sizes it.
			View root = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
			show((TextView) root.findViewById(R.id.dialog_custom_title), title);
			show((TextView) root.findViewById(R.id.dialog_custom_message), message);
			// addView throws if contentView already has a parent, so a view can be put into one
			// dialog only.
			if (contentView != null)
				((ViewGroup) root.findViewById(R.id.dialog_custom_content)).addView(contentView);
			// Both buttons capture this same dialog, which their listeners receive together with
			// BUTTON_NEGATIVE or BUTTON_POSITIVE.
			addButton(dialog, (Button) root.findViewById(R.id.dialog_custom_negative), negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			addButton(dialog, (Button) root.findViewById(R.id.dialog_custom_positive), positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			dialog.setContentView(root);
			// A transparent window background lets the layout's own background and shape show.
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			return dialog;
		}

		/**
		 * Null text leaves the view untouched.
		 */
		private static void show(TextView view, CharSequence text) {
			if (text != null) {
				view.setText(text);
				view.setVisibility(View.VISIBLE);
			}
		}

		private void addButton(final CustomDialog dialog, Button button, int text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A label of 0 leaves the button untouched, so no listener is attached to it.
			if (text == 0)
				return;
			button.setText(text);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs before dismiss, so it can still read the dialog's views; a
					// null listener just closes the dialog.
					if (listener != null)
						listener.onClick(dialog, which);
					dialog.dismiss();
				}
			});
		}
	}
}
