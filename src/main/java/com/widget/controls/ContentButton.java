/*
 * A clickable row that inflates a layout holding a label and a content text, fills both from the
 * ContentButton styled attributes, and lets callers replace the content later. Taps land on the
 * inflated parent layout, which forwards them to the listener stored by setOnClickListener and
 * reports this control as the clicked view.
 */
package com.widget.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.cinema.activity.R;

import org.apache.http.util.TextUtils;

public class ContentButton extends RelativeLayout implements View.OnClickListener {

	private Context context;
	private AttributeSet attrs;
	private RelativeLayout parent;
	private FontTextView textViewLabel;
	private FontTextView textViewContent;
	private OnClickListener parentClickListener;

	public ContentButton(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ContentButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.attrs = attrs;
		init();
	}

	public ContentButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.attrs = attrs;
		init();
	}

	private void init() {
		LayoutInflater.from(context).inflate(R.layout.control_content_button,
				this);
		this.setClickable(true);
		parent = (RelativeLayout) findViewById(R.id.content_button_parent);
		// The inner layout catches the taps here, not this view's own click handling.
		parent.setOnClickListener(this);
		textViewLabel = (FontTextView) findViewById(R.id.content_button_label);
		textViewContent = (FontTextView) findViewById(R.id.content_button_content);

		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs,
					R.styleable.ContentButton);
			// Indexes 0 and 1 follow the attribute order in the ContentButton styleable; an unset
			// or empty string leaves the layout's own text in place.
			String label_text = array.getString(0);
			String content_text = array.getString(1);
			if (!TextUtils.isEmpty(label_text)) {
				textViewLabel.setText(label_text);
			}
			if (!TextUtils.isEmpty(content_text)) {
				textViewContent.setText(content_text);
			}
			array.recycle();
		}
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// The listener is only stored, never attached to this view itself; onClick calls it when
		// the inner layout is tapped.
		parentClickListener = listener;
	}

	public void setContent(CharSequence text) {
		textViewContent.setText(text);
	}

	@Override
	public void onClick(View v) {
		if (parentClickListener != null) {
			// Passing this instead of v means listeners see the ContentButton they registered on,
			// not the inner layout.
			parentClickListener.onClick(this);
		}
	}
}
