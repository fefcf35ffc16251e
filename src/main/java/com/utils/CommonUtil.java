/*
 * Returns a device identifier by falling back through three sources: the telephony device ID, then
 * the secure ANDROID_ID setting, then a random UUID kept in default preferences under "device_id".
 */
package com.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class CommonUtil {

	/**
	 * 设备码：IMEI，取不到时用ANDROID_ID，再取不到时用首次生成并保存的UUID
	 */
	public static String getIMEI(Context context) {
		String id = null;
		try {
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			// API 29+ or no READ_PHONE_STATE: SecurityException
		}
		if (StringUtil.isNullOrEmpty(id))
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (StringUtil.isNullOrEmpty(id)) {
			id = PreferenceUtils.getPrefString(context, "device_id", "");
			// A new UUID is made only when none is stored yet, and it is saved at once so later
			// calls return the same value.
			if (StringUtil.isNullOrEmpty(id)) {
				id = UUID.randomUUID().toString();
				PreferenceUtils.setPrefString(context, "device_id", id);
			}
		}
		return id;
	}
}
