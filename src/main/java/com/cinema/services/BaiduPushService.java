/*
 * Starts and stops the push client for this application, reading the API key from the api_key
 * meta-data entry in the app's manifest.
 */
package com.cinema.services;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;

public class BaiduPushService {

	private Context context;

	public BaiduPushService(Context context) {
		super();
		// The application context is kept so this object does not hold on to an activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	// 开启推送, the key is the manifest's meta-data api_key
	public void startPush() {
		// Starts only when push is not already enabled, so repeated calls do nothing.
		if (!PushManager.isPushEnabled(context)) {
			PushManager.startWork(context, PushConstants.LOGIN_TYPE_API_KEY, getApiKey());
		}
	}

	// 关闭推送
	public void stopPush() {
		if (PushManager.isPushEnabled(context)) {
			PushManager.stopWork(context);
		}
	}

	private String getApiKey() {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// null when the manifest has no meta-data or the package lookup fails; startPush
			// passes that null on.
			return info.metaData != null ? info.metaData.getString("api_key") : null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
