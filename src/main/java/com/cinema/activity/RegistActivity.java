/*
 * Runs the sign-up screen: it reads the mobile, nickname, password and SMS code fields, checks
 * them locally, and only then passes them with the chosen gender to UserService.regist. The
 * verify-code button first checks the mobile number, disables itself and asks UserService to send
 * a code. The VerifyCodeTimeCount built in onCreate is started when the send succeeds and
 * cancelled when it fails. Gender is kept in an int field that the two radio buttons toggle. A
 * registration that also reports a login stores the identity and finishes with RESULT_OK.
 */
package com.cinema.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.app.results.AppResultBase;
import com.app.results.LoginResult;
import com.base.BaseActivity;
import com.cinema.enums.Gender;
import com.cinema.services.UserService;
import com.utils.DialogUtil;
import com.utils.T;
import com.utils.VerificateUtil;
import com.utils.VerifyCodeTimeCount;
import com.view.NavBarView;
import com.widget.controls.Input;
import com.widget.controls.RadioButton;
import com.widget.controls.SolidButton;

public class RegistActivity extends BaseActivity implements View.OnClickListener {

	private UserService userService;
	private Dialog dialogRegistLoading;
	private VerifyCodeTimeCount verifyCodeTimer;

	/**
	 * Starts at the int default 0 and is changed only by the radio-button clicks in onClick, so an
	 * untouched form submits 0.
	 */
	private int gender;

	private NavBarView navBarView;

	private Input inputMobile;
	private Input inputNickName;
	private Input inputPassword;
	private Input inputMobileVerifyCode;

	private RadioButton radioGenderMale;
	private RadioButton radioGenderFemale;

	private SolidButton buttonRegistSubmit;
	private SolidButton buttonRegistVerifyCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		
		navBarView = (NavBarView) findViewById(R.id.navbar_view);
		navBarView.buttonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RegistActivity.this.finish();
			}
		});
		
		userService = new UserService(this);

		buttonRegistSubmit = (SolidButton) findViewById(R.id.button_regist_submit);
		buttonRegistSubmit.setOnClickListener(RegistActivity.this);

		buttonRegistVerifyCode = (SolidButton) findViewById(R.id.button_regist_verifycode);
		buttonRegistVerifyCode.setOnClickListener(this);

		inputPassword = (Input) findViewById(R.id.input_regist_password);
		inputMobile = (Input) findViewById(R.id.input_regist_mobile);
		inputMobile.setInputType(InputType.TYPE_CLASS_PHONE);
		inputMobileVerifyCode = (Input) findViewById(R.id.input_regist_mobile_verifycode);
		inputMobileVerifyCode.setInputType(InputType.TYPE_CLASS_PHONE);
		inputNickName = (Input) findViewById(R.id.input_regist_nickname);

		radioGenderMale = (RadioButton) findViewById(R.id.radio_button_regist_gender_male);
		radioGenderMale.setOnClickListener(this);
		radioGenderFemale = (RadioButton) findViewById(R.id.radio_button_regist_gender_female);
		radioGenderFemale.setOnClickListener(this);

		// 60 s countdown, ticking every second
		verifyCodeTimer =
				new VerifyCodeTimeCount(60000L, 1000L, buttonRegistVerifyCode, getString(R.string.text_button_verifycode),
						getString(R.string.text_button_verifycode_resend));
		// Built once here and reused by every submit: regist shows it and the registration
		// callback hides it.
		dialogRegistLoading = DialogUtil.getProgressDialog(this, getString(R.string.text_regist_loading));
	}

	private void regist() {
		String mobile = inputMobile.getText().toString();
		String password = inputPassword.getText().toString();
		String nickName = inputNickName.getText().toString();
		String verifyCode = inputMobileVerifyCode.getText().toString();
		if (validateRegist(mobile, password, nickName, verifyCode)) {
			dialogRegistLoading.show();
			// Blocks repeat submits while the request is running; it becomes clickable again only
			// when the response reports that registration failed.
			buttonRegistSubmit.setClickable(false);
			userService.regist(mobile, gender, password, nickName, verifyCode, new UserService.IUserLogin() {

				@Override
				public void userLoginCallback(LoginResult loginResult) {
					dialogRegistLoading.hide();
					// RegistSuccess and ResultStatus are checked separately: when RegistSuccess is
					// true but ResultStatus is false, LoginActivity is started and this screen is
					// not finished.
					if (loginResult.RegistSuccess) {// 注册成功
						if (loginResult.ResultStatus) {
							T.showShort(RegistActivity.this, R.string.text_regist_success);
							// Stored before registActivityFinish so the identity is already
							// written when this activity returns RESULT_OK.
							userService.writeLoginIdentity(loginResult);
							registActivityFinish();
						} else {
							Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					} else {
						T.showShort(RegistActivity.this, loginResult.Message);
						buttonRegistSubmit.setClickable(true);
					}
				}
			});
		}
	}

	/**
	 * Shared by the submit path and the verify-code button; on a bad number it shows the mobile
	 * error and focuses the mobile field itself, so callers only need the boolean.
	 */
	private boolean validateMobile(String mobile) {
		boolean validateSuccess = true;
		if (!VerificateUtil.isMobileNO(mobile)) {
			T.showShort(this, R.string.text_validate_error_mobile);
			inputMobile.requestFocus();
			validateSuccess = false;
		}
		return validateSuccess;
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure, so only one error appears
	 * and focus lands on that field; for example, a bad mobile and a bad password report only the
	 * mobile. Returns true only when all four checks pass.
	 */
	private boolean validateRegist(String mobile, String password, String nickName, String verifyCode) {
		boolean validateSuccess = false;
		if (validateMobile(mobile)) {
			if (!VerificateUtil.isPassword(password)) {// password validate
				T.showShort(this, R.string.text_validate_error_password);
				inputPassword.requestFocus();
			} else if (!VerificateUtil.isNickName(nickName, true)) {// nick name
																	// validate
				T.showShort(this, R.string.text_validate_error_nickname);
				inputNickName.requestFocus();
			} else if (!VerificateUtil.isVerifyCode(verifyCode)) {// verify code
																	// validate
				T.showShort(this, R.string.text_validate_error_verifycode);
				inputMobileVerifyCode.requestFocus();
			} else {
				validateSuccess = true;
			}
		}
		return validateSuccess;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_regist_verifycode:
			String mobile = inputMobile.getText().toString();
			if (validateMobile(mobile)) {
				// Disabled before the request so a second tap can't send again; on success the
				// countdown is started instead of re-enabling the button here.
				buttonRegistVerifyCode.setDisabled();
				userService.sendRegistVerifyCode(inputMobile.getText().toString(), new UserService.IVerifyCodeSent() {
					@Override
					public void VerifyCodeSentSuccess(AppResultBase appResult) {
						verifyCodeTimer.start();
					}

					@Override
					public void VerifyCodeSentFailure() {
						// Stops any countdown still running from an earlier send before the button
						// is made usable again.
						verifyCodeTimer.cancel();
						buttonRegistVerifyCode.setEnabled();
					}
				});
			}
			break;
		// gender: 0 none, 1 male, 2 female; clicking the checked one clears it
		case R.id.radio_button_regist_gender_male:
			// Example: with gender Male, tapping male unchecks it and sets Unkown; with gender
			// Female, tapping male checks male, unchecks female and sets Male. Both radios are
			// never left checked together.
			if (gender == Gender.Male) {
				radioGenderMale.setUnchecked();
				gender = Gender.Unkown;
			} else {
				radioGenderMale.setChecked();
				radioGenderFemale.setUnchecked();
				gender = Gender.Male;
			}

			break;
		case R.id.radio_button_regist_gender_female:
			if (gender == Gender.Female) {
				radioGenderFemale.setUnchecked();
				gender = Gender.Unkown;
			} else {
				radioGenderFemale.setChecked();
				radioGenderMale.setUnchecked();
				gender = Gender.Female;
			}
			break;
		case R.id.button_regist_submit:
			regist();
			break;
		default:
			break;
		}
	}

	private void registActivityFinish() {
		// The result is set before finish so the starting activity receives RESULT_OK in
		// onActivityResult.
		setResult(Activity.RESULT_OK);
		finish();
	}

}
