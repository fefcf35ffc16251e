/*
 * Wraps the support ViewPager so swipe paging can be switched off. While the flag is false, both
 * touch hooks return false without calling the pager, so a drag neither starts nor continues a
 * page change.
 */
package com.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging by swipe can be turned off with setScanScroll(false).
 */
public class CustomViewPager extends ViewPager {

	/**
	 * True by default, so the pager swipes like a plain ViewPager until setScanScroll(false) is
	 * called.
	 */
	private boolean scanScroll = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScanScroll(boolean scanScroll) {
		this.scanScroll = scanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return scanScroll && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return scanScroll && super.onTouchEvent(event);
	}
}
