/*
 * Log wrappers that write through android.util.Log only while the public isDebug flag is true. The
 * one-argument forms use the fixed tag "cinema", and String.valueOf turns a null message into
 * "null" instead of failing.
 */
package com.utils;

import android.util.Log;

/**
 * 日志，isDebug为false时不输出
 */
public class L {
	private static final String TAG = "cinema";

	public static boolean isDebug = true;

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (isDebug)
			Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (isDebug)
			Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (isDebug)
			Log.e(tag, String.valueOf(msg));
	}
}
