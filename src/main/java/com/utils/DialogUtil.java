/*
 * Builds two dialogs for an activity: a progress dialog with a message, and a title-free menu
 * dialog anchored to the bottom of the screen. Both are returned unshown.
 */
package com.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DialogUtil {

	/**
	 * 加载框：转圈加提示文字，点外部不关闭
	 */
	public static Dialog getProgressDialog(Activity activity, String message) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * 底部弹出的菜单框，内容为content，宽度占满屏幕
	 */
	public static Dialog getMenuDialog(Activity activity, View content) {
		Dialog dialog = new Dialog(activity);
		// requestWindowFeature has to come before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		// A transparent background leaves only the content view's own drawing visible; the window
		// then spans the full width and wraps the content's height.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		return dialog;
	}
}
