package com.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with title, message or a custom view, and up to two buttons. A button calls its listener
 * and then closes the dialog.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private CharSequence title;
		private CharSequence message;
		private View contentView;
		private int positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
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
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			int pad = dp(16);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setPadding(pad, pad, pad, pad / 2);
			GradientDrawable background = new GradientDrawable();
			background.setColor(Color.WHITE);
			background.setCornerRadius(dp(6));
			root.setBackgroundDrawable(background);
			if (title != null) {
				TextView textTitle = new TextView(context);
				textTitle.setText(title);
				textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				textTitle.setTextColor(Color.parseColor("#ff9945"));
				textTitle.setPadding(0, 0, 0, pad / 2);
				root.addView(textTitle);
			}
			if (message != null) {
				TextView textMessage = new TextView(context);
				textMessage.setText(message);
				textMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				textMessage.setTextColor(Color.parseColor("#333333"));
				root.addView(textMessage);
			}
			if (contentView != null) {
				root.addView(contentView);
			}
			LinearLayout buttons = new LinearLayout(context);
			buttons.setGravity(Gravity.RIGHT);
			buttons.setPadding(0, pad / 2, 0, 0);
			addButton(dialog, buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			addButton(dialog, buttons, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			root.addView(buttons);
			dialog.setContentView(root);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			return dialog;
		}

		private void addButton(final CustomDialog dialog, LinearLayout parent, int text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == 0)
				return;
			Button button = new Button(context);
			button.setText(text);
			button.setTextColor(Color.parseColor("#ff9945"));
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onClick(dialog, which);
					dialog.dismiss();
				}
			});
			parent.addView(button);
		}

		private int dp(int value) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
					context.getResources().getDisplayMetrics());
		}
	}
}
