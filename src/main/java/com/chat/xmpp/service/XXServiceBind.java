/*
 * Wraps binding to XXService: bindXMPPService binds with BIND_AUTO_CREATE and records whether
 * binding was accepted, the connection hands the service instance to the callback each time the
 * system connects, and unbindXMPPService unbinds only while bound.
 */
package com.chat.xmpp.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.utils.L;

/**
 * 绑定XXService, 连接成功后把服务对象交给回调
 */
public class XXServiceBind {
	private static final String TAG = "XXServiceBind";
	private Context mContext;
	private IOnServiceConnectedCallback mCallback;
	private boolean mBound = false;

	public interface IOnServiceConnectedCallback {
		void onServiceConnected(XXService s);
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds only for a binder from XXService in the same process, since XXBinder
			// is a local Binder subclass.
			XXService xxService = ((XXService.XXBinder) service).getService();
			if (mCallback != null)
				mCallback.onServiceConnected(xxService);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			L.i(TAG, "onServiceDisconnected");
		}
	};

	public XXServiceBind(Context context, IOnServiceConnectedCallback callback) {
		mContext = context;
		mCallback = callback;
	}

	public void bindXMPPService(Intent intent) {
		mBound = mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public void unbindXMPPService() {
		if (!mBound)
			return;
		try {
			mContext.unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
			L.e("Service wasn't bound!");
		}
		// Cleared even when unbinding threw, so later calls return early instead of unbinding
		// again.
		mBound = false;
	}
}
