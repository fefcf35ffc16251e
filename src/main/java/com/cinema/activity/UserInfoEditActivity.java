/*
 * Lets the user edit one profile field at a time. The caller picks the field with the integer
 * extra "UserInfoKey" (one of the UserInfoKey constants) and supplies the current value in
 * "UserInfoContent". onCreate runs initialize, bindChildren and dataBind in that order: extras are
 * read, views are found, then only the section for the chosen key is shown and prefilled. On save,
 * userInfoSave sends the value through UserService. When a success callback arrives,
 * userInfoModifyFinish returns the new value to the caller under a field-name key. The mobile case
 * also sends a verification code, guarded by a 60-second countdown on the send button.
 */
package com.cinema.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.app.results.AppResultBase;
import com.app.results.UserInfoModifyResult;
import com.base.BaseActivity;
import com.cinema.enums.Gender;
import com.cinema.services.UserService;
import com.utils.DateUtils;
import com.utils.T;
import com.utils.VerificateUtil;
import com.view.DatePickerWheel;
import com.widget.controls.FontTextView;
import com.widget.controls.IconInput;
import com.widget.controls.Input;
import com.widget.controls.RadioButton;
import com.widget.controls.SolidButton;

public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener {

	// ////////////////////////////////////////
	// member control
	// ////////////////////////////////////////
	private FontTextView textViewTitle;
	private View buttonBack;
	private View buttonSave;

	private LinearLayout layoutUserInfoBasic;
	private Input inputNickName;
	private Input inputSignature;
	private Input inputEmail;

	private LinearLayout layoutGenderContainer;
	private RadioButton radioGenderMale;
	private RadioButton radioGenderFemale;

	private DatePickerWheel datePickerBirthday;

	private LinearLayout layoutPasswordModity;
	private Input inputPasswordOld;
	private Input inputPasswordNew;
	private Input inputPasswordNewConfirm;

	private LinearLayout layoutMobilePassword;
	private IconInput inputMobile;
	private IconInput inputVerifyCode;
	private SolidButton buttonVerifyCode;

	// ////////////////////////////////////////
	// service
	// ////////////////////////////////////////
	private UserService userService;

	// ////////////////////////////////////////
	// context variable
	// ////////////////////////////////////////
	private int userInfoKey;
	/**
	 * Selected gender, seeded from UserInfoContent in dataBind and changed by the radio clicks;
	 * this field, not the radio views, is what gets saved.
	 */
	private int gender;
	private String infoContent;
	/**
	 * Created in initialize, so it is non-null by the time onDestroy cancels it.
	 */
	private VerifyCodeTimeCount verifyCodeTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_user_info_edit);
		initialize();
		bindChildren();
		dataBind();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further onTick calls from touching buttonVerifyCode after the activity
		// is gone.
		verifyCodeTimer.cancel();
	}

	// ////////////////////////////////////////
	// initialize method
	// ////////////////////////////////////////
	private void initialize() {
		userService = new UserService(this);

		Intent intent = this.getIntent();
		// getInt yields 0 when the key is absent, which matches no UserInfoKey case, so dataBind
		// would show no editor section.
		userInfoKey = intent.getExtras().getInt("UserInfoKey");
		infoContent = intent.getExtras().getString("UserInfoContent");
		// 60000 ms total with 1000 ms ticks gives a one-minute resend lockout, with roughly one
		// onTick per second.
		verifyCodeTimer = new VerifyCodeTimeCount(60000, 1000);
	}

	private void bindChildren() {
		textViewTitle = (FontTextView) findViewById(R.id.user_info_edit_title);

		buttonBack = findViewById(R.id.button_back);
		buttonBack.setOnClickListener(this);

		buttonSave = findViewById(R.id.button_save);
		buttonSave.setOnClickListener(this);

		layoutUserInfoBasic = (LinearLayout) findViewById(R.id.layout_user_info_basic);

		inputNickName = (Input) findViewById(R.id.input_user_info_nickName);
		inputSignature = (Input) findViewById(R.id.input_user_info_signature);
		inputEmail = (Input) findViewById(R.id.input_user_info_email);

		layoutGenderContainer = (LinearLayout) findViewById(R.id.radio_gender_container);

		radioGenderMale = (RadioButton) findViewById(R.id.radio_button_gender_male);
		radioGenderMale.setOnClickListener(this);

		radioGenderFemale = (RadioButton) findViewById(R.id.radio_button_gender_female);
		radioGenderFemale.setOnClickListener(this);

		datePickerBirthday = (DatePickerWheel) findViewById(R.id.datePicker_user_info_birthday);

		layoutPasswordModity = (LinearLayout) findViewById(R.id.user_info_password_modify);
		inputPasswordOld = (Input) findViewById(R.id.input_password_old);
		inputPasswordNew = (Input) findViewById(R.id.input_password_new);
		inputPasswordNewConfirm = (Input) findViewById(R.id.input_password_new_confirm);

		layoutMobilePassword = (LinearLayout) findViewById(R.id.user_info_mobile_modity);
		inputMobile = (IconInput) findViewById(R.id.icon_input_mobile);
		inputVerifyCode = (IconInput) findViewById(R.id.icon_input_verifycode);
		buttonVerifyCode = (SolidButton) findViewById(R.id.button_mobile_verifycode);
		buttonVerifyCode.setOnClickListener(this);
	}

	/**
	 * Nickname, signature, gender and email live inside layoutUserInfoBasic and are made visible
	 * individually. Birthday, mobile and password hide that whole layout and show their own
	 * container instead.
	 */
	private void dataBind() {

		switch (userInfoKey) {
			case UserInfoKey.NickName:
				textViewTitle.setText("昵称修改");
				inputNickName.setVisibility(View.VISIBLE);
				inputNickName.setText(infoContent);
				break;
			case UserInfoKey.Signature:
				textViewTitle.setText("签名修改");
				inputSignature.setVisibility(View.VISIBLE);
				inputSignature.setText(infoContent);
				break;
			case UserInfoKey.Gender:
				textViewTitle.setText("性别修改");
				layoutGenderContainer.setVisibility(View.VISIBLE);
				// parseInt throws NumberFormatException on null, empty or non-numeric content, so
				// the gender case needs an integer string from the caller.
				gender = Integer.parseInt(infoContent);
				// Any value other than Male or Female leaves both radios in their layout state
				// while gender keeps that value.
				if (gender == Gender.Male) {
					radioGenderMale.setChecked();
					radioGenderFemale.setUnchecked();
				} else if (gender == Gender.Female) {
					radioGenderFemale.setChecked();
					radioGenderMale.setUnchecked();
				}
				break;
			case UserInfoKey.Birthday:
				String date;
				// With no stored birthday the picker opens on today's date in the same yyyy-MM-dd
				// form, e.g. "2000-01-31"-style strings.
				if (!TextUtils.isEmpty(infoContent)) {
					date = infoContent;
				} else {
					date = DateUtils.getCurrentTime("yyyy-MM-dd");
				}
				textViewTitle.setText("生日修改");
				layoutUserInfoBasic.setVisibility(View.GONE);
				datePickerBirthday.setVisibility(View.VISIBLE);
				datePickerBirthday.setDate(date);
				break;
			case UserInfoKey.Email:
				textViewTitle.setText("邮箱修改");
				inputEmail.setVisibility(View.VISIBLE);
				inputEmail.setText(infoContent);
				break;
			case UserInfoKey.Mobile:
				textViewTitle.setText("手机绑定");
				layoutUserInfoBasic.setVisibility(View.GONE);
				layoutMobilePassword.setVisibility(View.VISIBLE);
				break;
			case UserInfoKey.Password:
				textViewTitle.setText("密码修改");
				layoutUserInfoBasic.setVisibility(View.GONE);
				layoutPasswordModity.setVisibility(View.VISIBLE);
				break;
		}
	}

	// ////////////////////////////////////////
	// event mthod
	// ////////////////////////////////////////
	private void userInfoSave() {
		// Each case reads its own input and calls the matching UserService method. The screen
		// closes only from the success callback; on failure the server message is shown and the
		// user can edit and retry.
		switch (userInfoKey) {
			case UserInfoKey.NickName:
				final String nickName = inputNickName.getText().toString();
				userService.userNickNameModify(nickName, new UserService.IUserInfoModifyCallback() {
					@Override
					public void userInfoModifyComplete(UserInfoModifyResult result) {
						if (result.ResultStatus) {
							userInfoModifyFinish("nickName", nickName);
						} else {
							T.showShort(UserInfoEditActivity.this, result.Message);
						}
					}
				});
				break;
			case UserInfoKey.Signature:
				final String signature = inputSignature.getText().toString();
				userService.userSignatureModify(signature, new UserService.IUserInfoModifyCallback() {
					@Override
					public void userInfoModifyComplete(UserInfoModifyResult result) {
						if (result.ResultStatus) {
							userInfoModifyFinish("signature", signature);
						} else {
							T.showShort(UserInfoEditActivity.this, result.Message);
						}
					}
				});
				break;
			case UserInfoKey.Gender:
				userService.userGenderModify(gender, new UserService.IUserInfoModifyCallback() {
					@Override
					public void userInfoModifyComplete(UserInfoModifyResult result) {
						if (result.ResultStatus) {
							// gender is read when the callback runs, so a radio click made while
							// the request is pending changes the value returned to the caller.
							userInfoModifyFinish("gender", String.valueOf(gender));
						} else {
							T.showShort(UserInfoEditActivity.this, result.Message);
						}
					}
				});
				break;
			case UserInfoKey.Birthday:
				final String birthday = datePickerBirthday.getDateString();
				userService.userBirthdayModify(birthday, new UserService.IUserInfoModifyCallback() {
					@Override
					public void userInfoModifyComplete(UserInfoModifyResult result) {
						if (result.ResultStatus) {
							userInfoModifyFinish("birthday", birthday);
						} else {
							T.showShort(UserInfoEditActivity.this, result.Message);
						}
					}
				});
				break;
			case UserInfoKey.Email:
				final String email = inputEmail.getText().toString();
				userService.userEmailModify(email, new UserService.IUserInfoModifyCallback() {
					@Override
					public void userInfoModifyComplete(UserInfoModifyResult result) {
						if (result.ResultStatus) {
							userInfoModifyFinish("email", email);
						} else {
							T.showShort(UserInfoEditActivity.this, result.Message);
						}
					}
				});
				break;
			case UserInfoKey.Mobile:
				final String mobile = inputMobile.getText().toString();
				// Sent alongside the number so the service can check the code obtained through
				// sendVerifyCode.
				String verifyCode = inputVerifyCode.getText().toString();
				userService.userMobileModify(mobile, verifyCode, new UserService.IUserInfoModifyCallback() {
					@Override
					public void userInfoModifyComplete(UserInfoModifyResult result) {
						if (result.ResultStatus) {
							userInfoModifyFinish("mobile", mobile);
						} else {
							T.showShort(UserInfoEditActivity.this, result.Message);
						}
					}
				});
				break;
			case UserInfoKey.Password:
				String passwordOld = inputPasswordOld.getText().toString();
				String passwordNew = inputPasswordNew.getText().toString();
				String passwordNewConfirm = inputPasswordNewConfirm.getText().toString();
				userService.userPasswordModify(passwordOld, passwordNew, passwordNewConfirm,
						new UserService.IUserInfoModifyCallback() {
							@Override
							public void userInfoModifyComplete(UserInfoModifyResult result) {
								if (result.ResultStatus) {
									// The new password is not passed back; the caller only gets an
									// empty "password" extra with RESULT_OK.
									userInfoModifyFinish("password", "");
								} else {
									T.showShort(UserInfoEditActivity.this, result.Message);
								}
							}
						});
				break;
		}
	}

	/**
	 * The caller reads the extra by the same key string used here, e.g. "nickName" or "email", so
	 * these keys must match what the caller expects.
	 */
	private void userInfoModifyFinish(String key, String value) {
		T.showShort(this, "修改成功");
		Intent resultIntent = new Intent();
		resultIntent.putExtra(key, value);
		this.setResult(Activity.RESULT_OK, resultIntent);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_back:
				this.finish();
				break;
			case R.id.button_save:
				userInfoSave();
				break;
			// The two radios act as a group that may also be empty: clicking the checked one
			// clears it to Unkown, and checking one always unchecks the other.
			case R.id.radio_button_gender_male:
				if (gender == Gender.Male) {
					radioGenderMale.setUnchecked();
					gender = Gender.Unkown;
				} else {
					radioGenderMale.setChecked();
					radioGenderFemale.setUnchecked();
					gender = Gender.Male;
				}
				break;
			case R.id.radio_button_gender_female:
				if (gender == Gender.Female) {
					radioGenderFemale.setUnchecked();
					gender = Gender.Unkown;
				} else {
					radioGenderFemale.setChecked();
					radioGenderMale.setUnchecked();
					gender = Gender.Female;
				}
				break;
			case R.id.button_mobile_verifycode:
				sendVerifyCode();
				break;
		}
	}

	// ////////////////////////////////////////
	// send verify code
	// ////////////////////////////////////////
	private void sendVerifyCode() {
		if (validateMobile(inputMobile.getText().toString())) {
			// Disabling before the request prevents a second tap from sending another code while
			// the first is pending; only the failure callback or the timer's onFinish re-enables
			// it.
			buttonVerifyCode.setDisabled();
			userService.sendRegistVerifyCode(inputMobile.getText().toString(), new UserService.IVerifyCodeSent() {
				@Override
				public void VerifyCodeSentSuccess(AppResultBase result) {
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

	/**
	 * On an invalid number the user gets a toast and focus moves to the mobile field, and no
	 * request is sent.
	 */
	private boolean validateMobile(String mobile) {
		if (!VerificateUtil.isMobileNO(mobile)) {
			T.showShort(UserInfoEditActivity.this, R.string.text_validate_error_mobile);
			inputMobile.requestFocus();
			return false;
		}
		return true;
	}

	// ////////////////////////////////////////
	// class
	// ////////////////////////////////////////

	class VerifyCodeTimeCount extends CountDownTimer {
		public VerifyCodeTimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The cast applies to millisUntilFinished before dividing, so 59400 ms gives 59 and
			// 5000 ms gives 5, which %02d renders as "05" before the resend text.
			int second = (int) millisUntilFinished / 1000;
			buttonVerifyCode.setText(new StringBuilder(String.format("%02d", second))
					.append(getString(R.string.text_button_verifycode_resend)).toString());
		}

		@Override
		public void onFinish() {
			buttonVerifyCode.setText(R.string.text_button_verifycode);
			buttonVerifyCode.setEnabled();
		}
	}

	// ////////////////////////////////////////
	// enum
	// ////////////////////////////////////////
	public static class UserInfoKey {
		public final static int NickName = 1;
		public final static int Signature = 2;
		public final static int Gender = 3;
		public final static int Birthday = 4;
		public final static int Email = 5;
		public final static int Mobile = 6;
		public final static int Password = 7;
	}
}
