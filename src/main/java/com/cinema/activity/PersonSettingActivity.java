/*
 * Settings screen with a push-message switch, the app version text, an about entry and a manual
 * update check. The switch saves its state under the "setting_push" preference and starts or stops
 * the push service to match. The update check shows a progress dialog, reads the installed version
 * name and passes it to UpdateCheckService. The reply in onUpdateCheckComplete closes the progress
 * dialog and either reports no update or opens a dialog that can start UpdateService with the
 * download address.
 */
package com.cinema.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.app.results.UpdateCheckResult;
import com.app.results.UpdateResult;
import com.base.BaseActivity;
import com.cinema.services.BaiduPushService;
import com.cinema.services.UpdateCheckService;
import com.cinema.update.UpdateService;
import com.utils.DialogUtil;
import com.utils.PreferenceUtils;
import com.utils.StringUtil;
import com.utils.T;
import com.view.CustomDialog;
import com.view.NavBarView;
import com.view.SwitchButton;
import com.widget.controls.FontTextView;

public class PersonSettingActivity extends BaseActivity implements
		View.OnClickListener, SwitchButton.OnSwitchChangedListener,
		UpdateCheckService.OnUpdateCheckListener {

	Context context;

	/**
	 * Saved push choice read at start, true when the preference has never been written.
	 */
	private Boolean appPush;

	private NavBarView navBarView;

	// 是否接收推送
	private SwitchButton btnPush;
	// 当前版本号
	private FontTextView textVersion;
	// 关于我们
	private LinearLayout btnAbout;
	// 清除缓存
	private LinearLayout btnCacheClear;
	// 客户端更新
	private LinearLayout btnAppUpdate;
	/**
	 * Progress dialog shown while an update check is running; it is closed in each branch of the
	 * check's outcome.
	 */
	private Dialog updateDialog;

	/**
	 * Latest check result whose IsUpdated flag was read; showUpdateDialog takes it as a parameter
	 * instead of reading this field.
	 */
	private UpdateCheckResult update;

	private UpdateCheckService updateCheckService;

	private BaiduPushService baiduPushService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_person_setting);
		context = PersonSettingActivity.this;
		updateDialog = DialogUtil.getProgressDialog((Activity) context,
				getString(R.string.update_check_ing));
		updateCheckService = new UpdateCheckService(this);
		// 百度推送服务
		baiduPushService=new BaiduPushService(this);
		initView();
	}

	private void initView() {
		navBarView = (NavBarView) findViewById(R.id.navbar_view);
		btnPush = (SwitchButton) findViewById(R.id.switch_button_setting_receive_message);
		textVersion = (FontTextView) findViewById(R.id.text_setting_version);
		btnAbout = (LinearLayout) findViewById(R.id.button_setting_about);
		btnCacheClear = (LinearLayout) findViewById(R.id.button_setting_cache_clear);
		btnAppUpdate = (LinearLayout) findViewById(R.id.button_setting_app_update);

		appPush = PreferenceUtils.getPrefBoolean(context,
				"setting_push", true);
		if (appPush) {
			btnPush.setStatus(true);
		} else {
			btnPush.setStatus(false);
		}
		textVersion.setText(getResources().getString(R.string.app_version));

		btnPush.setOnSwitchChangedListener(this);
		btnAbout.setOnClickListener(this);
		btnCacheClear.setOnClickListener(this);
		btnAppUpdate.setOnClickListener(this);
	}

	/**
	 * 展示更新对话框
	 * 
	 * @param update
	 */
	void showUpdateDialog(final UpdateCheckResult update) {
		// Forced updates get the warning text and non-forced ones the tip text; IsForced also
		// decides what the negative button does.
		int str;
		if (update.IsForced) {
			str = R.string.update_check_warning;
		} else {
			str = R.string.update_check_tip;
		}

		new CustomDialog.Builder((Activity) context).setTitle(
				R.string.update_check_title).setMessage(str).setPositiveButton(
				android.R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent updateIntent = new Intent(
								PersonSettingActivity.this,
								UpdateService.class);// 传递URL地址到后台服务中
						// UpdateService receives the download address under the "updateUrl" extra.
						updateIntent.putExtra("updateUrl",
								update.VersionUrl);
						startService(updateIntent);
					}
				}).setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Declining a forced update opens the home screen instead of only
						// dismissing the dialog.
						if (update.IsForced) {
							Intent home = new Intent(Intent.ACTION_MAIN);
							home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							home.addCategory(Intent.CATEGORY_HOME);
							startActivity(home);
						} else {
							dialog.dismiss();
						}
					}
				}).create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_setting_about:
			Intent intent = new Intent(context, AboutActivity.class);
			intent.putExtra("webUrl", "");
			startActivity(intent);
			break;
		case R.id.button_setting_app_update:
			// The progress dialog goes up before the version is read, so every path below has to
			// dismiss it.
			if (updateDialog != null && !updateDialog.isShowing())
				updateDialog.show();
			String versionName = getVersionName();
			// getVersionName returns null when the package lookup fails, which leads to this
			// branch, and no request is sent.
			if (StringUtil.isNullOrEmpty(versionName)) {
				if (updateDialog != null && updateDialog.isShowing())
					updateDialog.dismiss();
				T.showShort(context, "无法检测当前版本号");
			} else {
				updateCheckService.updateCheck(versionName, this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onSwitchChanged(SwitchButton switchButton, int status) {
		// 1 means the switch was turned on; any other status is treated as off.
		if (status == 1) { // 打开推送
			PreferenceUtils.setPrefBoolean(context, "setting_push", true);
			baiduPushService.startPush();
		} else { // 关闭推送
			PreferenceUtils.setPrefBoolean(context, "setting_push", false);
			baiduPushService.stopPush();
		}
	}

	@Override
	public void onUpdateCheckComplete(UpdateResult result) {
		if (result.ResultStatus) {
			if (updateDialog != null && updateDialog.isShowing())
				updateDialog.dismiss();
			update = result.Data;
			// IsUpdated false means the installed version is current, so only a short notice
			// appears.
			if (update.IsUpdated) {
				showUpdateDialog(update);
			} else {
				T.showShort(this, "暂无更新");
			}
		} else {
			if (updateDialog != null && updateDialog.isShowing())
				updateDialog.dismiss();
			T.showShort(this, result.Message);
		}
	}

	/**
	 * 获取版本名
	 * 
	 * @return 版本名
	 */
	private String getVersionName() {
		// Stays null if the package lookup throws, because the empty catch swallows the exception.
		String versionName = null;
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
		}
		return versionName;
	}
}
