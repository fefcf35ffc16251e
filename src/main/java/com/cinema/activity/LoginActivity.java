/*
 * Handles login by phone number and password, and by QQ or Weibo authorization through ShareSDK,
 * plus a dialog that completes registration for a third-party account the server does not know
 * yet. Both kinds of login go through UserService; on success the identity is written, RESULT_OK
 * is set and the activity finishes. For third-party login, authorizeSSO either posts a completion
 * message at once, when the platform already holds a user id, or starts authorization. The
 * listener callbacks post messages to handlerSSO, which copies the platform's user data into
 * shared fields and calls loginSSO. When the server reports SSORegist, showDialogSSO collects
 * mobile, password and verify code, and registSSO sends them along with those fields and
 * registType.
 */
package com.cinema.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.app.results.AppResultBase;
import com.app.results.LoginResult;
import com.base.BaseActivity;
import com.cinema.enums.Gender;
import com.cinema.services.UserService;
import com.utils.DialogUtil;
import com.utils.StringUtil;
import com.utils.T;
import com.utils.VerificateUtil;
import com.view.NavBarView;
import com.widget.controls.IconInput;
import com.widget.controls.Label;
import com.widget.controls.LineButton;
import com.widget.controls.SolidButton;

import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		PlatformActionListener {

	public static final String LOGIN_ACTION = "com.cinema.action.LOGIN";

	/**
	 * Message codes for handlerSSO; ShareSDK callbacks post them, so the dialog and toast work
	 * happens on the thread that owns the Handler.
	 */
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;

	/**
	 * Platform codes stored in registType and passed to registSSO; authorizeSSO records one per
	 * attempt.
	 */
	private static final byte SSO_QQ = 2;

	private static final byte SSO_Weibo = 3;

	private Context context;
	private NavBarView navBarView;
	private Dialog dialogLoading;
	private Button buttonRegist;
	private Button buttonLogin;
	private Label buttonPasswordForget;
	private IconInput iconInputUserName;
	private IconInput iconInputPassword;

	private ImageView buttonRegistQQ;
	private ImageView buttonRegistWeibo;
	private UserService userService;

	private Dialog dialogRegistSSO;// 第三方登陆注册对话框
	private IconInput inputRegistSSOMobile;
	private IconInput inputRegistSSOPassword;
	private IconInput inputRegistSSOVerifyCode;
	private SolidButton buttonVerifyCode;

	private SolidButton buttonRegistSSOConfirm;
	private LineButton buttonRegistSSOCancel;
	/**
	 * The registration dialog is built on first use; later openings reuse it and only reset its
	 * inputs.
	 */
	private boolean registSSOinited = false;
	private VerifyCodeTimeCount verifyCodeTimer;

	/**
	 * Filled by handlerSSO on MSG_AUTH_COMPLETE and read later by the registration confirm
	 * handler, so they must be set before the dialog is submitted.
	 */
	private String openId;
	private String nickName;
	private int gender;
	private String avatarPath;
	private byte registType;

	private Handler handlerSSO = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Hides the loading dialog for every message code, including success, before
			// loginSSO's request runs.
			dialogLoading.hide();
			switch (msg.what) {
			case MSG_AUTH_CANCEL: {
				// 取消授权
				T.showShort(context, R.string.auth_cancel);
			}
				break;
			case MSG_AUTH_ERROR: {
				// 授权出错
				T.showShort(context, R.string.auth_error);
			}
				break;
			case MSG_AUTH_COMPLETE: {
				// 授权成功
				T.showShort(context, R.string.auth_complete);
				// objs[0] is the platform name; objs[1] is the user-info map, or null on
				// authorizeSSO's already-authorized path, and is not used here.
				Object[] objs = (Object[]) msg.obj;
				String platName = (String) objs[0];
				Platform platform = ShareSDK.getPlatform(platName);
				if (platform != null) {
					openId = platform.getDb().getUserId();// 用于登录
					nickName = platform.getDb().getUserName();// 用于登录失败时注册
					avatarPath = platform.getDb().getUserIcon();// 头像路径
					// Any non-empty code other than "m", for example "f", maps to Female.
					String genderCode = platform.getDb().getUserGender();

					// "m" 为男性，取不到性别时默认为 1
					if (!StringUtil.isNullOrEmpty(genderCode)) {
						if (genderCode.equals("m"))
							gender = Gender.Male;
						else
							gender = Gender.Female;
					} else {
						gender = Gender.Male;
					}

					// The user data has already been copied into fields, so registration still
					// works after the account is removed here.
					platform.removeAccount();
					loginSSO(openId);
				}
			}
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		userService = new UserService(context);
		initSDK(this);
		initView();
	}

	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		finish();//不注销微博，腾讯登录
	};

	private void initView() {
		//titlebar
		navBarView = (NavBarView) findViewById(R.id.navbar_view);
		navBarView.buttonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//loading
		dialogLoading = DialogUtil.getProgressDialog(this,
				getString(R.string.text_login_loading));
		//verifyCode
		verifyCodeTimer = new VerifyCodeTimeCount(60 * 1000, 1000);

		iconInputUserName = (IconInput) findViewById(R.id.icon_input_login_username);
		iconInputUserName.setInputType(InputType.TYPE_CLASS_PHONE);
		iconInputPassword = (IconInput) findViewById(R.id.icon_input_login_password);
		

		buttonLogin = (Button) findViewById(R.id.button_login);
		buttonLogin.setOnClickListener(this);

		buttonRegist = (Button) findViewById(R.id.button_regist);
		buttonRegist.setOnClickListener(this);

		buttonRegistQQ = (ImageView) findViewById(R.id.button_regist_qq);
		buttonRegistQQ.setOnClickListener(this);

		buttonRegistWeibo = (ImageView) findViewById(R.id.button_regist_weibo);
		buttonRegistWeibo.setOnClickListener(this);

		buttonPasswordForget = (Label) findViewById(R.id.button_password_forget);
		buttonPasswordForget.setOnClickListener(this);
	}

	@SuppressLint("InflateParams")
	@SuppressWarnings("deprecation")
	private void showDialogSSO() {// 第三方登录,但需要注册补充资料

		// Reuse path: clears all three inputs and restores the verify-code button text and enabled
		// state.
		if (registSSOinited) {
			inputRegistSSOMobile.setText("");
			inputRegistSSOPassword.setText("");
			inputRegistSSOVerifyCode.setText("");
			buttonVerifyCode.setText(R.string.text_button_verifycode);
			buttonVerifyCode.setEnabled();
			dialogRegistSSO.show();
		} else {
			registSSOinited = true;
			View viewRegistSSO = LayoutInflater.from(context).inflate(
					R.layout.dialog_regist_sso, null);

			buttonRegistSSOCancel = (LineButton) viewRegistSSO
					.findViewById(R.id.button_regist_sso_cancel);
			buttonRegistSSOCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancels the countdown so it cannot later rename or re-enable the button of a
					// closed dialog.
					if (verifyCodeTimer != null)
						verifyCodeTimer.cancel();
					dialogRegistSSO.cancel();
				}
			});

			buttonRegistSSOConfirm = (SolidButton) viewRegistSSO
					.findViewById(R.id.button_regist_sso_confirm);
			buttonRegistSSOConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogLoading.show();
					// Blocks repeat submits while a request is pending; both failure branches
					// re-enable it, and success finishes the activity.
					buttonRegistSSOConfirm.setClickable(false);
					String mobile = inputRegistSSOMobile.getText().toString();
					String verifyCode = inputRegistSSOVerifyCode.getText()
							.toString();
					String password = inputRegistSSOPassword.getText()
							.toString();
					if (validateRegistSSO(mobile, password, verifyCode))
						userService.registSSO(openId, gender, mobile,
								password, registType, nickName, verifyCode,
								avatarPath, new UserService.IUserLogin() {
									@Override
									public void userLoginCallback(
											LoginResult loginResult) {
										dialogLoading.hide();
										// RegistSuccess false shows the server message and
										// re-enables confirm. RegistSuccess true with ResultStatus
										// false starts another LoginActivity on top of this one.
										if (loginResult.RegistSuccess) {
											if (loginResult.ResultStatus) {
												T.showShort(
														LoginActivity.this,
														R.string.text_login_success);
												userService
														.writeLoginIdentity(loginResult);
												loginActivityFinish();
											} else {
												// 登陆
												Intent intent = new Intent(
														LoginActivity.this,
														LoginActivity.class);
												startActivity(intent);
											}
										} else {
											T.showShort(LoginActivity.this,
													loginResult.Message);
											buttonRegistSSOConfirm
													.setClickable(true);
										}
									}
								});
					else {
						dialogLoading.hide();
						buttonRegistSSOConfirm.setClickable(true);
					}
				}
			});

			buttonVerifyCode = (SolidButton) viewRegistSSO
					.findViewById(R.id.button_regist_sso_verifycode);
			buttonVerifyCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (validateMobile(inputRegistSSOMobile.getText()
							.toString())) {
						// Stays disabled until the send result arrives: success starts the
						// 60-second countdown that re-enables it, and failure re-enables it at
						// once.
						buttonVerifyCode.setDisabled();
						userService.sendRegistVerifyCode(inputRegistSSOMobile
								.getText().toString(),
								new UserService.IVerifyCodeSent() {
									@Override
									public void VerifyCodeSentSuccess(
											AppResultBase appResult) {
										verifyCodeTimer.start();
									}

									@Override
									public void VerifyCodeSentFailure() {
										verifyCodeTimer.cancel();
										buttonVerifyCode.setEnabled();
									}
								});
					}
				}
			});

			inputRegistSSOPassword = (IconInput) viewRegistSSO
					.findViewById(R.id.icon_input_regist_sso_password);
			inputRegistSSOMobile = (IconInput) viewRegistSSO
					.findViewById(R.id.icon_input_regist_sso_mobile);
			inputRegistSSOMobile.setInputType(InputType.TYPE_CLASS_PHONE);
			inputRegistSSOVerifyCode = (IconInput) viewRegistSSO
					.findViewById(R.id.icon_input_regist_sso_verifycode);
			inputRegistSSOVerifyCode.setInputType(InputType.TYPE_CLASS_PHONE);

			dialogRegistSSO = DialogUtil.getMenuDialog((Activity) context,
					viewRegistSSO);

			dialogRegistSSO.show();
		}
	}

	/**
	 * Shared by the verify-code button and validateRegistSSO; on failure it shows a toast and
	 * focuses the dialog's mobile field.
	 */
	private boolean validateMobile(String mobile) {
		boolean result = true;
		if (!VerificateUtil.isMobileNO(mobile)) {
			T.showShort(context, R.string.text_validate_error_mobile);
			inputRegistSSOMobile.requestFocus();
			result = false;
		}
		return result;
	}

	/**
	 * Checks mobile, then password, then verify code; the first failure shows its toast and focus,
	 * and true is returned only when all three pass.
	 */
	private boolean validateRegistSSO(String mobile, String password,
			String verifyCode) {
		boolean result = false;
		if (validateMobile(mobile)) {
			if (!VerificateUtil.isPassword(password)) {
				T.showShort(context, R.string.text_validate_error_password);
				inputRegistSSOPassword.requestFocus();
			} else if (!VerificateUtil.isVerifyCode(verifyCode)) {
				T.showShort(context, R.string.text_validate_error_verifycode);
				inputRegistSSOVerifyCode.requestFocus();
			} else {
				result = true;
			}
		}
		return result;
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_regist:// 跳转注册
			Intent intent = new Intent(context, RegistActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);// 注册结果交给登录的调用者
			startActivity(intent);
			// Finishing here, together with FLAG_ACTIVITY_FORWARD_RESULT, lets RegistActivity's
			// result go straight to whoever started the login.
			finish();
			break;
		case R.id.button_login:// 登陆
			login();
			break;
		case R.id.button_password_forget:// 跳转忘记密码页面
			Intent forgetIntent = new Intent(context,
					PasswordRecoveryActivity.class);
			startActivity(forgetIntent);
			break;
		case R.id.button_regist_weibo: {// 跳转微博注册
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			authorizeSSO(sina, SSO_Weibo);
		}
			break;
		case R.id.button_regist_qq: {// 跳转QQ注册
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			authorizeSSO(qq, SSO_QQ);
		}
			break;
		}
	}

	// 登陆
	private void login() {
		String userName = iconInputUserName.getText().toString();
		String password = iconInputPassword.getText().toString();
		// Empty fields stop the request before the loading dialog appears.
		if (TextUtils.isEmpty(userName)) {
			T.showShort(this, R.string.login_account_prompt);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			T.showShort(this, R.string.login_password_prompt);
			return;
		}
		// Guards against showing the same dialog twice when login is pressed repeatedly.
		if (!dialogLoading.isShowing()) {
			dialogLoading.show();
		}
		userService.login(userName, password, new UserService.IUserLogin() {
			@Override
			public void userLoginCallback(LoginResult loginResult) {
				if (dialogLoading.isShowing()) {
					dialogLoading.dismiss();
				}
				if (loginResult.ResultStatus) {
					T.showShort(LoginActivity.this, R.string.text_login_success);
					userService.writeLoginIdentity(loginResult);
					loginActivityFinish();
				} else {
					// 408: 请求超时
					if (loginResult.HttpStatus == 408)
						T.showShort(context, R.string.text_login_timeout);
					else
						T.showShort(context, loginResult.Message);
				}
			}
		});
	}

	/** 初始化SDK */
	private void initSDK(Context context) {
		ShareSDK.initSDK(context);
	}

	// 已授权时直接取用户信息，否则发起授权
	private void authorizeSSO(Platform plat, byte registType) {
		// registType must be recorded now because the later registration dialog reads it, possibly
		// long after this call.
		dialogLoading.show();
		this.registType = registType;
		if (plat != null) {
			// If the platform already holds a user id, authorization and the user-info request are
			// skipped, and the completion message carries a null map.
			if (plat.isValid()) {
				String userId = plat.getDb().getUserId();
				if (userId != null) {
					Message msg = new Message();
					msg.what = MSG_AUTH_COMPLETE;
					msg.obj = new Object[] { plat.getName(), null };
					handlerSSO.sendMessage(msg);
					return;
				}
			}
			// Completion, error and cancel for this request arrive through this activity's
			// listener methods.
			plat.setPlatformActionListener(this);
			plat.SSOSetting(true);
			plat.showUser(null);// 授权并获取用户信息
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// action 8: 获取用户信息
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {// 回调信息
		// Only results of the user-info request, started by showUser, are forwarded; other actions
		// are ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			msg.obj = new Object[] { platform.getName(), res };
			handlerSSO.sendMessage(msg);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {// 错误操作
		if (action == Platform.ACTION_USER_INFOR) {
			handlerSSO.sendEmptyMessage(MSG_AUTH_ERROR);
			// After an error the stored authorization is dropped, so the next attempt starts
			// authorization again.
			platform.removeAccount();// 移除授权
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {// 取消授权
		dialogLoading.hide();
		if (action == Platform.ACTION_USER_INFOR) {
			handlerSSO.sendEmptyMessage(MSG_AUTH_CANCEL);
			platform.removeAccount();// 移除授权
		}
	}

	private void loginSSO(String openId) {
		userService.loginSSO(openId, new UserService.IUserLogin() {
			@Override
			public void userLoginCallback(LoginResult loginResult) {
				if (dialogLoading.isShowing()) {
					dialogLoading.dismiss();
				}
				if (loginResult.ResultStatus) {
					userService.writeLoginIdentity(loginResult);
					T.showShort(context, R.string.text_login_success);
					loginActivityFinish();
				} else {
					// An unknown third-party account opens the registration dialog; among other
					// failures only a 408 timeout shows a toast here.
					if (loginResult.SSORegist) {
						showDialogSSO();
					}

					if (loginResult.HttpStatus == 408)
						T.showShort(context, R.string.text_login_timeout);
				}
			}
		});
	}

	// 登陆成功 返回跳转页面
	private void loginActivityFinish() {
		// Callers that started login for a result get RESULT_OK only on a successful login or
		// registration.
		setResult(Activity.RESULT_OK);
		finish();
	}

	class VerifyCodeTimeCount extends CountDownTimer {
		public VerifyCodeTimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The cast applies before the division; for example, 59500 ms gives 59 seconds, and 5
			// seconds is shown as "05" with the resend label.
			int second = (int) millisUntilFinished / 1000;
			buttonVerifyCode.setText(String.format("%02d", second)
					+ getString(R.string.text_button_verifycode_resend));
		}

		@Override
		public void onFinish() {
			// Restores the original label and re-enables the button once the 60 seconds have
			// passed.
			buttonVerifyCode.setText(R.string.text_button_verifycode);
			buttonVerifyCode.setEnabled();
		}
	}
}
