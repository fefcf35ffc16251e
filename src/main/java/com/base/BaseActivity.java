/*
 * Base screen that the other activities extend for shared lifecycle bookkeeping and UI helpers.
 * onResume records the current screen in a static context and, after a pause, works out how many
 * minutes the screen was away; onDestroy releases the receiver and that static context.
 * onActivityResult passes every result on to the listeners added through AddFinishEvent. The
 * helpers toggle a progress bar and a load-tip image that subclasses assign, and logout blanks the
 * stored login values before opening the login screen.
 */
package com.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cinema.activity.LoginActivity;
import com.cinema.activity.R;
import com.utils.PreferenceUtils;

import java.util.Enumeration;
import java.util.Vector;

public abstract class BaseActivity extends Activity {
    /**
     * Wall-clock milliseconds of the last onPause; 0 means the screen has not paused yet.
     */
    private long pauseTime;

    // The screen last resumed; cleared when that screen is destroyed.
    private static Context context;
    /**
     * Set by registerBoradcastReceiver so that onDestroy unregisters only a receiver that was
     * registered, since unregisterReceiver throws on one that was not.
     */
    private boolean receiverRegistered;
    /**
     * Vector, so additions and the enumeration in onActivityResult are synchronized per call.
     */
    private Vector<ActivityFinishListener> finishListeners = new Vector<ActivityFinishListener>();


    /**
     * Minutes between the last pause and the latest resume; it stays 0.0 until the first pause and
     * keeps its old value on the first resume.
     */
    protected double ResumeMinute;
    /**
     * 初始化是否完成
     */
    protected boolean initialized;
    /**
     * 加载进度
     */
    protected ProgressBar progressBar;
    /**
     * 加载提示
     */
    protected ImageView loadtip;

    //广播接收
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Point the shared context at whichever screen came to the front most recently.
        context = this;
        // Example: a pause at 100000 ms and a resume at 250500 ms give 150500 / 1000 = 150 in long
        // division, then 150 / 60.0 = 2.5 minutes; the part below one second is dropped.
        if (pauseTime != 0)
            ResumeMinute = (System.currentTimeMillis() - pauseTime) / 1000 / 60.0;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stamp taken here so that the next onResume can measure the time away.
        pauseTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverRegistered)
            unregisterReceiver(broadcastReceiver);
        // Clear the context only if it still points here, so destroying an older screen does not
        // wipe out the reference to a newer one.
        if (context == this)
            context = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every listener gets its own event built from this screen, the request code, the result
        // code and the returned intent, in the order the listeners were added.
        Enumeration<ActivityFinishListener> enumEnvent = finishListeners.elements();
        while (enumEnvent.hasMoreElements()) {
            ActivityFinishListener listener = enumEnvent.nextElement();
            listener.onFinish(new ActivityFinishEvent(this, requestCode, resultCode, data));
        }
    }

    /**
     * 添加Activity完成事件
     *
     * @param listener
     */
    public void AddFinishEvent(ActivityFinishListener listener) {
        // Duplicates are allowed, and a listener added twice is notified twice.
        this.finishListeners.add(listener);
    }

    /**
     * 广播接收
     *
     * @param context
     * @param intent
     */
    protected void onBroadcastReceive(Context context, Intent intent) {

    }

    /**
     * 注册广播
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(BroadcastAction.FilmCollectChange);
        myIntentFilter.addAction(BroadcastAction.UserLoginExpired);
        this.registerReceiver(broadcastReceiver, myIntentFilter);
        // Once this is set, onDestroy unregisters the receiver.
        receiverRegistered = true;
    }

    /**
     * 获取当前上下文
     */
    public static Context getContext() {
        // Returns null before any screen resumes and after the last resumed screen is destroyed.
        return context;
    }

    /***
     * 显示网络加载框
     */
    public void showLoadTip(int loadType) {
        if (loadtip != null) {
            loadtip.setVisibility(View.VISIBLE);
            // Codes 2 and 3 show the same empty-data image, 4 shows the no-network image, and any
            // other code, such as 1, hides the tip; when loadtip is null nothing happens.
            switch (loadType) {
                case 2:                     //数据错误
                    loadtip.setImageDrawable(getResources().getDrawable(
                            R.drawable.load_tip_null));
                    break;
                case 3:                     //数据为空
                    loadtip.setImageDrawable(getResources().getDrawable(
                            R.drawable.load_tip_null));
                    break;
                case 4:                     //网络错误
                    loadtip.setImageDrawable(getResources().getDrawable(
                            R.drawable.load_tip_nonet));
                    break;
                default:
                    loadtip.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * 隐藏网络加载框
     */
    public void hideLoadTip() {
        if (loadtip != null)
            loadtip.setVisibility(View.GONE);
    }

    public void showProgressBar() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    public void logout()
    {
        // The three stored values are blanked before the login screen starts; this screen is not
        // finished, so it stays on the back stack.
        PreferenceUtils.setPrefString(this, "IdentityLoginToken", "");
        PreferenceUtils.setPrefString(this, "IdentityPassword", "");
        PreferenceUtils.setPrefString(this, "ChatPassword", "");
        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivity(loginIntent);
    }
}
