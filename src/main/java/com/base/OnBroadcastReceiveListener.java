/*
 * Callback receiving a broadcast's context and intent, registered per action through MainActivity.
 */
package com.base;

import android.content.Context;
import android.content.Intent;

public interface OnBroadcastReceiveListener {
    public void onBroadcastReceive(Context context, Intent intent);
}
