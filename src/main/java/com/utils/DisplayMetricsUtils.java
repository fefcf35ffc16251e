/*
 * Reads screen size, density and status bar height from the system Resources, which needs no
 * Context. dp2px and px2dp do not round, e.g. 10dp at density 2 gives 20.0.
 */
package com.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸（像素）与密度
 */
public class DisplayMetricsUtils {

	private static DisplayMetrics metrics() {
		return Resources.getSystem().getDisplayMetrics();
	}

	public static int getWidth() {
		return metrics().widthPixels;
	}

	public static int getHeight() {
		return metrics().heightPixels;
	}

	public static float getDensity() {
		return metrics().density;
	}

	public static float dp2px(float dp) {
		return dp * getDensity();
	}

	public static float px2dp(float px) {
		return px / getDensity();
	}

	/**
	 * 状态栏高度，取不到时为0
	 */
	public static int getStatusHeight() {
		Resources res = Resources.getSystem();
		// Looks up the framework dimension by name; an id of 0 means it was not found, giving 0.
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
