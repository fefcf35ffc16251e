/*
 * Base Android service that, in onCreate, obtains the vibrator, a partial wake lock and the
 * notification manager, then runs sticky without offering a binder. Subclasses call notifyClient
 * to post one status-bar notification per sender id, each with a stable notification id and an
 * unread counter. setNotification builds the notification before setLEDNotification adds lights to
 * it. onCreate must have run before notifyClient or clearNotification.
 */
package com.chat.xmpp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;

import com.chat.activity.ChatMessageActivity;
import com.chat.entity.Notice;
import com.cinema.activity.MainActivity;
import com.cinema.activity.R;
import com.config.XMPPConstant;
import com.utils.L;
import com.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseService extends Service {
    private static final String TAG = "BaseService";
    // used to define the maximum length of a ticker message
    private static final int MAX_TICKER_MSG_LEN = 50;
    private static final String APP_NAME = "xx";
    protected static int SERVICE_NOTIFICATION = 1;
    private Intent mNotificationIntent;
    private NotificationManager mNotificationManager;
    private Map<String, Integer> mNotificationCount;
    private Notification mNotification;
    private Map<String, Integer> mNotificationId;
    private int mLastNotificationId;
    private Vibrator mVibrator;
    protected PowerManager.WakeLock mWakeLock;

    /**
     * The counter is incremented before use, so the first sender gets notification id 3, the next
     * 4, and ids 1 and 2 are never assigned here.
     */
    public BaseService() {
        mNotificationCount = new HashMap<String, Integer>(2);
        mNotificationId = new HashMap<String, Integer>(2);
        mLastNotificationId = 2;
    }

    @Override
    public IBinder onBind(Intent intent) {
        L.i(TAG, "called onBind()");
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

        // 振动功能
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // 创建WakeLock
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running while notifyClient builds and posts a
        // notification.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, APP_NAME);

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
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    private void addNotificationMGR() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 创建一个启动其他Activity的 Intent
        mNotificationIntent = new Intent(this, ChatMessageActivity.class);
    }

    /**
     * 新建通知
     */
    protected void notifyClient(Notice notice, boolean showNotification) {

        if (showNotification) {
            mWakeLock.acquire();
            setNotification(notice);
            // Order matters: setNotification replaces the flags, so lights must be added
            // afterwards.
            setLEDNotification();
            int notifyId;

            // A sender keeps the same id, so each new notice from them replaces their previous
            // notification rather than stacking a new one.
            if (mNotificationId.containsKey(notice.NoticeFromId))
                notifyId = mNotificationId.get(notice.NoticeFromId);
            else {
                mLastNotificationId++;
                notifyId = mLastNotificationId;
                mNotificationId.put(notice.NoticeFromId, notifyId);
            }

            boolean vibraNotify = PreferenceUtils.getPrefBoolean(this, "vibration_list", true);
            if (vibraNotify) mVibrator.vibrate(400);
            mNotificationManager.notify(notifyId, mNotification);
            mWakeLock.release();
        }
    }

    private void setNotification(Notice notice) {

        // Built from the sender id and a fixed domain, and used as the data URI of the chat
        // intent.
        String fromJid = notice.NoticeFromId + "@" + "chat.example";
        // 统计每个发送者的未读通知数
        int mNotificationCounter = 0;
        // The counter grows with each notice until resetNotificationCounter removes it; the first
        // notice yields 1, the next 2.
        if (mNotificationCount.containsKey(notice.NoticeFromId))
            mNotificationCounter = mNotificationCount.get(notice.NoticeFromId);
        mNotificationCounter++;
        mNotificationCount.put(notice.NoticeFromId, mNotificationCounter);

        // The alias is preferred; a null or empty alias falls back to the sender name.
        String title = (notice.NoticeFromAlias != null && notice.NoticeFromAlias.length() != 0) ?
                notice.NoticeFromAlias :
                notice.NoticeFromName;


        String ticker = title;                                                      // 默认 状态栏上显示的提示文字

        // 判断是否设置了要提示收到的消息
        boolean isTicker = PreferenceUtils.getPrefBoolean(this, "ticker", true);
        if (isTicker) {
            // NoticeContent must be non-null here. For example, "hi\nthere" gives limit 2 and "hi
            // [...]"; an 80-character line gives limit 50; a 20-character line without a newline,
            // or one starting with a newline, leaves limit 0 and shows the full text.
            int newline = notice.NoticeContent.indexOf('\n');                       // 查找换行
            int limit = 0;
            String messageSummary = notice.NoticeContent;
            if (newline >= 0) limit = newline;                                      // 确定状态栏上显示的消息的长度
            if (limit > MAX_TICKER_MSG_LEN || notice.NoticeContent.length() > MAX_TICKER_MSG_LEN) {
                limit = MAX_TICKER_MSG_LEN;
            }

            if (limit > 0) {
                messageSummary = notice.NoticeContent.substring(0, limit) + " [...]";
            }

            ticker = title + ":\n" + messageSummary;
        }

        this.mNotification = new Notification(R.drawable.notify_newmessage, ticker, System.currentTimeMillis());         // 创建状态栏上的通知
        // Friend-request and friend-added notices open MainActivity with index 3; others open the
        // chat screen with the sender's id, name, alias and avatar.
        if (notice.NoticeType == XMPPConstant.MESSAGE_TYPE_ADD_FRIEND || notice.NoticeType == XMPPConstant.MESSAGE_TYPE_ADD_FRIEND_SUCCESS) {
            mNotificationIntent = new Intent(this, MainActivity.class);
            mNotificationIntent.putExtra("index", 3);
        } else {
            mNotificationIntent = new Intent(this, ChatMessageActivity.class);
            Uri userNameUri = Uri.parse(fromJid);
            mNotificationIntent.setData(userNameUri);
            mNotificationIntent.putExtra("IdentityUserId", notice.NoticeFromId);
            mNotificationIntent.putExtra("IdentityUserName", notice.NoticeFromName);
            mNotificationIntent.putExtra("UserNickName", notice.NoticeFromAlias);
            mNotificationIntent.putExtra("UserAvatarPath", notice.NoticeFromAvatar);
        }


        mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.setLatestEventInfo(this, title, notice.NoticeContent, pendingIntent);

        // The badge number is set only from the second unread notice onward.
        if (mNotificationCounter > 1) mNotification.number = mNotificationCounter;
        // Assignment, not OR, so any earlier flags are replaced and only auto-cancel remains until
        // the LED step adds its flag.
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
    }

    /**
     * 设置灯光提醒
     */
    private void setLEDNotification() {
        boolean isLEDNotify = PreferenceUtils.getPrefBoolean(this, "led", true);
        if (isLEDNotify) {
            mNotification.ledARGB = 0xffff00ff;
            mNotification.ledOnMS = 300;
            mNotification.ledOffMS = 1000;
            mNotification.flags = mNotification.flags | Notification.FLAG_SHOW_LIGHTS;
        }
    }

    public void resetNotificationCounter(String userJid) {
        // The key must be the same id used as NoticeFromId; the next notice from that id starts
        // counting at 1 again.
        mNotificationCount.remove(userJid);
    }

    /**
     * 取消通知
     */
    public void clearNotification(String Jid) {

        // Only ids assigned by notifyClient are cancelled; the id mapping and the unread counter
        // are kept, so later notices reuse the same id and keep counting.
        if (mNotificationId.containsKey(Jid)) {
            int notifyId = mNotificationId.get(Jid);
            mNotificationManager.cancel(notifyId);
        }
    }

}
