/*
 * Base for the chat service that turns incoming notices into status-bar notifications.
 * notifyClient holds a partial wake lock while setNotification builds the notification,
 * setLEDNotification adds lights, and the result is posted under an id kept per sender. Per-sender
 * counts and notification ids live in two maps, so repeat notices from one sender update one
 * notification and show a count. Ticker text, vibration and LED each depend on a preference that
 * defaults to true.
 */
package com.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;

import com.chat.activity.ChatMessageActivity;
import com.chat.entity.Notice;
import com.chat.xmpp.service.XXService;
import com.cinema.activity.MainActivity;
import com.cinema.activity.R;
import com.utils.L;
import com.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseXXService extends Service {
	private static final String TAG = "BaseService";
	private static final String APP_NAME = "xx";
	protected static int SERVICE_NOTIFICATION = 1;
	private final static int MAX_TICKER_MSG_LEN = 50;
	/** 震动与闪光 */
	private Vibrator mVibrator;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private Intent mNotificationIntent;
	protected PowerManager.WakeLock mWakeLock;
	/**
	 * Notices received per sender id, shown as the notification number once above one;
	 * resetNotificationCounter clears an entry.
	 */
	private Map<String, Integer> mNotificationCount = new HashMap<String, Integer>(2);

	// 添加map，key为用户id，value：notificationid
	private Map<String, Integer> mNotificationId = new HashMap<String, Integer>(2);
	/**
	 * Incremented before use, so the first sender gets id 3 and the next 4; each id stays bound to
	 * its sender.
	 */
	private int mLastNotificationId = 2;

	@Override
	public IBinder onBind(Intent arg0) {
		L.i(TAG, "called onBind()");
		// Returning null means clients cannot bind; the service is used only by starting it.
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		L.i(TAG, "called onUnbind()");
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		L.i(TAG, "called onRebind()");
		super.onRebind(intent);
	}

	@Override
	public void onCreate() {
		L.i(TAG, "called onCreate()");
		super.onCreate();
		// 震动
		mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		// 设置电源保持不休眠
		mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, APP_NAME);
		addNotificationMGR();
	}

	@Override
	public void onDestroy() {
		L.i(TAG, "called onDestroy()");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		L.i(TAG, "called onStartCommand()");

		// START_STICKY asks the system to recreate the service after it is killed, then calling
		// onStartCommand with a null intent.
		return START_STICKY;
	}

	/** 通知栏 */
	private void addNotificationMGR() {
		// Notification Mgr

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification Intent
		mNotificationIntent = new Intent(this, ChatMessageActivity.class);
	}

	/** 通知客户端 */
	protected void notifyClient(Notice notice, boolean showNotification) {
		if (showNotification) {
			// Keeps the CPU awake while the notification is built and posted; released right after
			// notify.
			mWakeLock.acquire();
			setNotification(notice);
			// Must follow setNotification: it edits the Notification just built and ORs its flag
			// into the flags set there.
			setLEDNotification();
			int notifyId;
			// A sender keeps the same id, so a new notice replaces that sender's previous
			// notification.
			if (mNotificationId.containsKey(notice.NoticeFromId)) {
				notifyId = mNotificationId.get(notice.NoticeFromId);
			} else {
				mLastNotificationId++;
				notifyId = mLastNotificationId;
				mNotificationId.put(notice.NoticeFromId, notifyId);
			}
			boolean vibraNotify = PreferenceUtils.getPrefBoolean(this, "vibration_list", true);
			if(vibraNotify)
			mVibrator.vibrate(400);
			
			mNotificationManager.notify(notifyId, mNotification);
			mWakeLock.release();
		}
	}

	private void setNotification(Notice notice) {

		String mFromJid = notice.NoticeFromId + "@" + XXService.XMPP_DOMAIN;

		int mNotificationCounter = 0;
		if (mNotificationCount.containsKey(notice.NoticeFromId))
			mNotificationCounter = mNotificationCount.get(notice.NoticeFromId);
		mNotificationCounter++;
		mNotificationCount.put(notice.NoticeFromId, mNotificationCounter);

		String mTitle = null;
		if (notice.NoticeFromAlias != null && notice.NoticeFromAlias.length() != 0)
			mTitle = notice.NoticeFromAlias;
		else
			mTitle = notice.NoticeFromName;

		String tickerText = mTitle;
		boolean isTicker = PreferenceUtils.getPrefBoolean(this, "ticker", true);

		if (isTicker) {

			// The summary is cut at the first newline, or at 50 characters if longer: "hi\nthere"
			// gives "hi [...]", an 80-char line gives its first 50 chars plus " [...]", and a
			// 20-char line with no newline is shown whole, as is one of 50 chars or fewer whose
			// newline is at index 0.
			int ticker_len = notice.NoticeContent.indexOf('\n'); // cut ticker
			if (ticker_len < 0)
				ticker_len = 0;

			String messageSummary = notice.NoticeContent;

			if (ticker_len > MAX_TICKER_MSG_LEN || notice.NoticeContent.length() > MAX_TICKER_MSG_LEN)
				ticker_len = MAX_TICKER_MSG_LEN;
			if (ticker_len > 0)
				messageSummary = notice.NoticeContent.substring(0, ticker_len) + " [...]";
			tickerText += ":\n" + messageSummary;
		}

		// 新的通知栏对象：图标，状态栏显示的信息，时间
		mNotification = new Notification(R.drawable.notify_newmessage, tickerText, System.currentTimeMillis());

		// Types 4 and 5 open MainActivity at index 3; other notices open the chat screen with the
		// sender's details.
		if (notice.NoticeType == 4 || notice.NoticeType == 5) {
			mNotificationIntent = new Intent(this, MainActivity.class);
			mNotificationIntent.putExtra("index", 3);
		} else {
			mNotificationIntent = new Intent(this, ChatMessageActivity.class);
			Uri userNameUri = Uri.parse(mFromJid);
			mNotificationIntent.setData(userNameUri);
			mNotificationIntent.putExtra("IdentityUserId", notice.NoticeFromId);
			mNotificationIntent.putExtra("IdentityUserName", notice.NoticeFromName);
			mNotificationIntent.putExtra("UserNickName", notice.NoticeFromAlias);
			mNotificationIntent.putExtra("UserAvatarPath", notice.NoticeFromAvatar);
		}
		mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Notification Info
		PendingIntent mContentIntent = PendingIntent.getActivity(this, 0, mNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Request code 0 with FLAG_UPDATE_CURRENT makes these notifications share one
		// PendingIntent whose extras are replaced by the latest notice's.
		mNotification.setLatestEventInfo(this, mTitle, notice.NoticeContent, mContentIntent);
		// The count badge appears only from the second notice from a sender.
		if (mNotificationCounter > 1) {
			mNotification.number = mNotificationCounter;
		}
		// Assignment replaces earlier flags; setLEDNotification adds the light flag afterwards.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
	}

	/** LED显示 */
	private void setLEDNotification() {

		boolean isLEDNotify = PreferenceUtils.getPrefBoolean(this, "led", true);
		if (isLEDNotify) {
			// Magenta light, 300 ms on and 1000 ms off.
			mNotification.ledARGB = Color.MAGENTA;
			mNotification.ledOnMS = 300;
			mNotification.ledOffMS = 1000;
			mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		}
	}

	/**
	 * The key must be the sender id used as NoticeFromId; that sender's next notice counts from 1
	 * again.
	 */
	public void resetNotificationCounter(String userJid) {
		mNotificationCount.remove(userJid);
	}

	/** 清除通知 */
	public void clearNotification(String Jid) {
		// Cancels only the shown notification; the sender's id and count are kept.
		if (mNotificationId.containsKey(Jid)) {
			int notifyId = mNotificationId.get(Jid);
			mNotificationManager.cancel(notifyId);
		}
	}
}
