/*
 * Describes one swipe-menu button for SwipeMenuView to build. It holds the background drawable,
 * the width in pixels, and the title text, colour and size.
 */
package com.beldatia;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of a swipe menu: background, width and title.
 */
public class SwipeMenuItem {

	private Context mContext;
	private Drawable mBackground;
	private int mWidth;
	private String mTitle;
	private int mTitleColor;
	private int mTitleSize; // px

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	@SuppressWarnings("deprecation")
	public void setBackground(int resId) {
		// The drawable is resolved immediately through the stored context, so the resource must
		// exist when this is called.
		mBackground = mContext.getResources().getDrawable(resId);
	}

	public Drawable getBackground() {
		return mBackground;
	}

	public void setWidth(int width) {
		// In pixels. SwipeMenuView adds the widths of all items to get the menu width, which is
		// also the furthest a row can be swiped.
		mWidth = width;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}

	public int getTitleColor() {
		return mTitleColor;
	}

	public void setTitleSize(int size) {
		// Zero, the default, leaves the TextView's own text size, because SwipeMenuView applies
		// the size only when it is positive.
		mTitleSize = size;
	}

	public int getTitleSize() {
		return mTitleSize;
	}
}
