/*
 * Builds a 48dp title bar in code, with a square back icon pinned left and a single-line centred
 * title. The title comes from android:text when inflated from XML, or later from setTitle. A click
 * on the back icon first calls the optional finish listener and then finishes the host if the
 * context is an Activity, so the listener runs before the screen closes.
 */
package com.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cinema.activity.R;
import com.widget.controls.FontTextView;

/**
 * Title bar: back button on the left, title in the middle (android:text in the layout, or setTitle).
 * Back calls the listener, if one is set, and then finishes the host activity.
 */
public class NavBarView extends RelativeLayout {

	public View buttonBack;
	private FontTextView textTitle;
	private OnNavBarFinishListener onNavBarFinishListener;

	public interface OnNavBarFinishListener {
		void onNavBarFinished();
	}

	public NavBarView(Context context) {
		this(context, null);
	}

	public NavBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int height = dp(48);
		setMinimumHeight(height);
		// White is filled in only when the layout or style set no background, so an XML background
		// wins.
		if (getBackground() == null)
			setBackgroundColor(Color.WHITE);

		ImageView back = new ImageView(context);
		back.setImageResource(R.drawable.icon_back);
		back.setScaleType(ImageView.ScaleType.CENTER);
		LayoutParams backParams = new LayoutParams(height, height);
		backParams.addRule(ALIGN_PARENT_LEFT);
		backParams.addRule(CENTER_VERTICAL);
		addView(back, backParams);
		buttonBack = back;
		buttonBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onNavBarFinishListener != null)
					onNavBarFinishListener.onNavBarFinished();
				if (getContext() instanceof Activity)
					((Activity) getContext()).finish();
			}
		});

		textTitle = new FontTextView(context);
		textTitle.setTextColor(Color.parseColor("#333333"));
		textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textTitle.setSingleLine(true);
		textTitle.setGravity(Gravity.CENTER);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
		titleParams.addRule(CENTER_IN_PARENT);
		// Margins of one bar height on each side match the square back button. A long single-line
		// title therefore stops short of the icon on the left and stays symmetric on the right.
		titleParams.leftMargin = titleParams.rightMargin = height;
		addView(textTitle, titleParams);

		if (attrs != null) {
			// Reads only android:text, which the one-element array puts at index 0. When the
			// attribute is absent, getText returns null and the title stays empty.
			TypedArray array = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
			textTitle.setText(array.getText(0));
			array.recycle();
		}
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	public void setTitle(CharSequence title) {
		textTitle.setText(title);
	}

	public void setOnNavBarFinishListener(OnNavBarFinishListener listener) {
		this.onNavBarFinishListener = listener;
	}
}
