/*
 * Carries one onActivityResult call (request code, result code, returned intent) to listeners,
 * with the activity as the event source.
 */
package com.base;

import android.content.Intent;

import java.util.EventObject;

/**
 * Activity返回结果事件
 */
public class ActivityFinishEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public int requestCode;
	public int resultCode;
	public Intent data;

	public ActivityFinishEvent(Object source, int requestCode, int resultCode, Intent data) {
		super(source);
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}
}
