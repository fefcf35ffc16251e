/*
 * A button that inflates an icon and a text, taking both from the IconButton styled attributes.
 * Taps on the inflated parent layout reach onClick, which calls the listener kept by
 * setOnClickListener with this control as the view.
 */
package com.widget.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cinema.activity.R;

import org.apache.http.util.TextUtils;

@SuppressLint("Recycle")
public class IconButton extends LinearLayout implements View.OnClickListener {

	private Context context;
	private AttributeSet attrs;
	private LinearLayout parent;
	private ImageView imageViewIcon;
	private FontTextView textViewtext;
	private OnClickListener parentClickListener;

	public IconButton(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public IconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.attrs = attrs;
		init();
	}

	public IconButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.attrs = attrs;
		init();
	}

	private void init() {
		LayoutInflater.from(context).inflate(R.layout.control_icon_button, this);
		parent = (LinearLayout) findViewById(R.id.icon_button_parent);
		// The inner layout receives the taps, so clicks go through onClick below instead of this
		// view's default handling.
		parent.setOnClickListener(this);
		textViewtext = (FontTextView) findViewById(R.id.icon_button_text);
		imageViewIcon = (ImageView) findViewById(R.id.icon_button_icon);
		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs,
					R.styleable.IconButton);
			// Falls back to the my_coupon drawable when the icon attribute is absent; the text at
			// index 1 replaces the layout's text only when it is non-empty.
			int resourceId = array.getResourceId(0, R.drawable.my_coupon);
			imageViewIcon.setImageResource(resourceId);
			String _text = array.getString(1);
			if (!TextUtils.isEmpty(_text)) {
				textViewtext.setText(_text);
			}
		}
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Stored instead of attached to this view, so the listener fires only through the inner
		// layout's tap.
		parentClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (parentClickListener != null) {
			// Passing this instead of v hands listeners the IconButton itself.
			parentClickListener.onClick(this);
		}
	}

}
