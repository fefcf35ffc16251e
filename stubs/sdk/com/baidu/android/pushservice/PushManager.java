// Stand-in for Baidu's push SDK (com.baidu.android.pushservice.PushManager): it only keeps whether push is on.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    private static volatile boolean pushEnabled;

    public static void startWork(Context context, int loginType, String apiKey) {
        pushEnabled = true;
    }

    public static void stopWork(Context context) {
        pushEnabled = false;
    }

    public static boolean isPushEnabled(Context context) {
        return pushEnabled;
    }
}
