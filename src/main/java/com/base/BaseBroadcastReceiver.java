/*
 * Relays connectivity-change broadcasts to every EventHandler in a shared static list and ignores
 * any other action.
 */
package com.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;

/**
 * 网络变化广播，通知mListeners中的每个监听者
 */
public class BaseBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Static, so every receiver instance and every caller share one list for the life of the
	 * process. Handlers stay in it until someone removes them.
	 */
	public static ArrayList<EventHandler> mListeners = new ArrayList<EventHandler>();

	public interface EventHandler {
		void onNetChange();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			// A copy, so that a listener may remove itself while being told.
			for (EventHandler handler : new ArrayList<EventHandler>(mListeners))
				handler.onNetChange();
		}
	}
}
