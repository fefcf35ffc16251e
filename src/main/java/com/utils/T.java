/*
 * Shows short toasts from text or a string resource id; each call makes a new Toast, so rapid
 * calls queue up one after another.
 */
package com.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示
 */
public class T {

	public static void showShort(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
