/*
 * Gives fragment-hosting activities two shared services, both tied to the activity's lifetime.
 * Activity results are fanned out to every listener added through AddFinishEvent. Broadcast
 * receivers created through registerBroadcastReceiver are kept in a list and all unregistered in
 * onDestroy. The class also offers a login check that defers to UserService.
 */
package com.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.cinema.services.UserService;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Base for fragment hosts: passes activity results to listeners (as BaseActivity does) and keeps
 * the broadcast receivers its fragments register until it is destroyed.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
	/** 当前显示的Fragment序号 */
	protected int indexFragment;

	/**
	 * Listeners are kept for the activity's whole life. Results are walked through the Vector's
	 * elements() enumeration.
	 */
	private Vector<ActivityFinishListener> finishListeners = new Vector<ActivityFinishListener>();
	private List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Enumeration<ActivityFinishListener> enumEnvent = finishListeners.elements();
		while (enumEnvent.hasMoreElements()) {
			ActivityFinishListener listener = enumEnvent.nextElement();
			// Every listener gets its own event for every result, whatever the request code, so
			// each listener must check requestCode itself.
			listener.onFinish(new ActivityFinishEvent(this, requestCode, resultCode, data));
		}
	}

	/**
	 * 添加Activity完成事件
	 */
	public void AddFinishEvent(ActivityFinishListener listener) {
		this.finishListeners.add(listener);
	}

	/**
	 * 注册广播：每次调用一个只收action的接收者，onDestroy时注销
	 */
	public void registerBroadcastReceiver(String action, final OnBroadcastReceiveListener listener) {
		// Each call makes a new receiver, so registering the same action twice delivers every
		// matching broadcast to both listeners.
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				listener.onBroadcastReceive(context, intent);
			}
		};
		IntentFilter filter = new IntentFilter(action);
		// From API 33 the not-exported flag is passed, so broadcasts sent by other apps are not
		// delivered to this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
		receivers.add(receiver);
	}

	public boolean validateUserLogin() {
		return UserService.validateLogined(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy. The list is cleared so the activity holds no stale
		// receiver references.
		for (BroadcastReceiver receiver : receivers)
			unregisterReceiver(receiver);
		receivers.clear();
		super.onDestroy();
	}
}
