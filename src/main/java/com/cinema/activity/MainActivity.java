/*
 * Hosts the app's five main tabs. Each MenuTabButton shows one of five fragments declared in the
 * layout and hides the other four. The activity also starts XXService and binds it again on every
 * resume, then passes the connected service to the chat fragments and logs in with stored
 * credentials. It starts the push service when the push setting allows it, gets network-change
 * broadcasts only while resumed, and asks for a second back press before closing.
 */
package com.cinema.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.base.BaseApplication;
import com.base.BaseBroadcastReceiver;
import com.base.BaseFragment;
import com.base.BaseFragmentActivity;
import com.chat.fragment.FragmentCallBack;
import com.chat.xmpp.service.IConnectionStatusCallback;
import com.chat.xmpp.service.XXService;
import com.chat.xmpp.service.XXServiceBind;
import com.cinema.services.BaiduPushService;
import com.utils.NetUtil;
import com.utils.PreferenceUtils;
import com.utils.T;
import com.widget.controls.MenuTabButton;

public class MainActivity extends BaseFragmentActivity implements FragmentCallBack, BaseBroadcastReceiver.EventHandler,
		MenuTabButton.OnMenuTabClickListener, XXServiceBind.IOnServiceConnectedCallback {

	private BaiduPushService baiduPushService;

	public static class FinishCommand {
		public final static int CinemaChange = 1;
		public final static int LoginSuccess = 2;
		public final static int RegistSuccess = 3;
	}

	private Context context;
	/**
	 * Parallel to fragmentIdArray by position, so tab button i shows fragment i. Both arrays are
	 * walked in the same order, so adding a tab means adding to both and growing the two five-slot
	 * arrays below.
	 */
	private static int[] menuTabButtonIdArray = { R.id.menu_tab_button_film, R.id.menu_tab_button_mall, R.id.menu_tab_button_activity,
			R.id.menu_tab_button_chat, R.id.menu_tab_button_my };
	private static int[] fragmentIdArray = { R.id.fragment_film, R.id.fragment_mall, R.id.fragment_activity, R.id.fragment_chat, R.id.fragment_my };
	/**
	 * Refilled by fragmentChange on every tab switch; because it is static, every MainActivity
	 * instance shares it.
	 */
	public static BaseFragment[] FragmentArray = new BaseFragment[5];
	public MenuTabButton[] MenuTabButtonArray = new MenuTabButton[5];
	private FragmentManager fragmentManager;
	private int currentIndex;
	private long firstTime;
	/**
	 * Static, so the last connected service outlives this instance; onServiceConnected compares
	 * the incoming service with it to decide whether the fragments need it handed on.
	 */
	private static XXService mXxService;
	private XXServiceBind mXxServiceBind;

	public int getCurrentIndex() {
		return currentIndex;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_main);

		BaseApplication.mainActivity = this;
		context = this;
		init();
	}

	@SuppressLint("Recycle")
	private void init() {
		fragmentManager = super.getSupportFragmentManager();
		for (int i = 0; i < menuTabButtonIdArray.length; i++) {
			int menuTabButtonId = menuTabButtonIdArray[i];
			MenuTabButton menuTabButton = (MenuTabButton) findViewById(menuTabButtonId);
			menuTabButton.setOnMenuTabClickListener(this);
			MenuTabButtonArray[i] = menuTabButton;
		}
		// Must run after the loop has wired the buttons. It shows fragment 0 and hides the other
		// four, and the first tab button is then marked selected to match.
		this.fragmentChange(0);
		this.MenuTabButtonArray[0].setSelected();
		// The service is started as well as bound, so Android keeps it running when onPause
		// releases the binding.
		startService(new Intent(context, XXService.class));

		baiduPushService = new BaiduPushService(context);
		// Push is on by default when setting_push has never been written.
		if (PreferenceUtils.getPrefBoolean(context, "setting_push", true)) {
			baiduPushService.startPush();
		}
	}

	private void fragmentChange(int index) {
		indexFragment = index;
		// All five show and hide changes go into one transaction, so only the chosen fragment is
		// visible after the commit. For example, index 2 shows fragment_activity, hides the rest
		// and records 2 in currentIndex.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		for (int i = 0; i < fragmentIdArray.length; i++) {
			int fragmentId = fragmentIdArray[i];
			BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentById(fragmentId);
			fragment.fragmentIndex = i;
			if (i == index) {
				currentIndex = index;
				transaction.show(fragment);
				fragment.setActive();
			} else {
				transaction.hide(fragment);
			}
			FragmentArray[i] = fragment;
		}
		transaction.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The activity is registered only while resumed, so onNetChange never reaches a paused
		// activity.
		BaseBroadcastReceiver.mListeners.add(this);
		// A new binding is made on every resume and released on pause; the service arrives through
		// onServiceConnected.
		mXxServiceBind = new XXServiceBind(context, this);
		Intent mServiceIntent = new Intent(this, XXService.class);
		mXxServiceBind.bindXMPPService(mServiceIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BaseBroadcastReceiver.mListeners.remove(this);
		mXxServiceBind.unbindXMPPService();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mXxServiceBind.unbindXMPPService();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// firstTime starts at 0, so the first press always shows the tip. A second press within
		// 3000 ms finishes the activity: presses at 10000 and 12500 ms differ by 2500 and exit,
		// while presses at 10000 and 14000 ms only restart the window.
		if (System.currentTimeMillis() - firstTime < 3000) {
			this.finish();
		} else {
			firstTime = System.currentTimeMillis();
			T.showShort(context, R.string.press_again_backrun);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public XXService getService() {
		return mXxService;
	}

	@Override
	public MainActivity getMainActivity() {
		return (MainActivity) context;
	}

	@Override
	public void onNetChange() {
		if (NetUtil.getNetworkState(context) == 0) {
			T.showShort(context, R.string.net_error_tip);
		}
	}

	@Override
	public void onServiceConnected(XXService xxService) {
		// True only when a different service instance arrives; rebinding to the same service on a
		// later resume skips the fragment refresh.
		boolean handOn = mXxService != xxService;
		mXxService = xxService;
		BaseApplication.xxService = xxService;
		// The chat panes took the service in onResume, before it was bound: hand it on by pausing and resuming them.
		if (handOn) for (Fragment f : fragmentManager.getFragments())
			if (f instanceof IConnectionStatusCallback && f.isResumed()) { f.onPause(); f.onResume(); }
		// A login is sent only when the service is not yet authenticated and both stored
		// preferences are non-empty; otherwise nothing happens.
		if (!mXxService.isAuthenticated()) {
			String usr = PreferenceUtils.getPrefString(this, "IdentityUserId", "");
			String password = PreferenceUtils.getPrefString(this, "ChatPassword", "");
			if (!TextUtils.isEmpty(usr) && !TextUtils.isEmpty(password)) {
				mXxService.Login(usr, password);
			}
		}
	}

	@Override
	public void onMenuTabClick(MenuTabButton menuTabButton, int index) {
		fragmentChange(index);
	}
}
