/*
 * Singleton uncaught-exception handler: init installs it as the process default and remembers the
 * handler that was there before. uncaughtException logs the throwable with the thread name, then
 * passes it on to that saved handler.
 */
package com.utils;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常：写日志后交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/** 可重复调用，只安装一次 */
	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// The identity check keeps a repeated init from saving this instance as its own
		// predecessor, which would make uncaughtException call itself forever.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		// With no earlier handler the exception is only logged.
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}
}
