/*
 * Resets a forgotten password in two steps through UserService. First a verification code is
 * requested for a valid mobile number; then the mobile, code, new password and its confirmation
 * are checked locally and submitted. After a code is sent, a 60-second CountDownTimer keeps the
 * code button disabled and shows the seconds left. A successful reset closes the screen.
 */
package com.cinema.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;

import com.app.results.AppResultBase;
import com.base.BaseActivity;
import com.cinema.services.UserService;
import com.utils.T;
import com.utils.VerificateUtil;
import com.view.NavBarView;
import com.widget.controls.Input;
import com.widget.controls.SolidButton;

public class PasswordRecoveryActivity extends BaseActivity implements View.OnClickListener {

	private NavBarView navBarView;
	private Input inputMobile, inputVerifyCode, inputPassword, inputPasswordConfirm;
	private SolidButton buttonVerifyCode, buttonSubmit;
	private UserService userService;
	private VerifyCodeTimeCount verifyCodeTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_password_recovery);

		this.navBarView = (NavBarView) this.findViewById(R.id.navbar_view);
		this.navBarView.buttonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PasswordRecoveryActivity.this.finish();
			}
		});

		this.userService = new UserService(this);

		this.inputMobile = (Input) this.findViewById(R.id.input_password_recovery_mobile);
		// The phone input type is used for both the mobile field and the verification code field.
		this.inputMobile.setInputType(InputType.TYPE_CLASS_PHONE);
		this.inputVerifyCode = (Input) this.findViewById(R.id.input_password_recovery_verifycode);
		this.inputVerifyCode.setInputType(InputType.TYPE_CLASS_PHONE);
		this.inputPassword = (Input) this.findViewById(R.id.input_password_recovery_password);
		this.inputPasswordConfirm = (Input) this.findViewById(R.id.input_password_recovery_password_confirm);
		this.buttonVerifyCode = (SolidButton) this.findViewById(R.id.button_password_recovery_verifycode);
		this.buttonVerifyCode.setOnClickListener(this);
		this.buttonSubmit = (SolidButton) this.findViewById(R.id.button_password_recovery_submit);
		this.buttonSubmit.setOnClickListener(this);

		// 60000 ms in total with 1000 ms ticks; the timer starts only after a code has been sent
		// successfully.
		this.verifyCodeTimer = new VerifyCodeTimeCount(60000, 1000);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_password_recovery_verifycode:
			sendVerifyCode();
			break;
		case R.id.button_password_recovery_submit:
			passwordRecoverySubmit();
			break;
		}
	}

	private void passwordRecoverySubmit() {
		String mobile = this.inputMobile.getText().toString();
		String verifyCode = this.inputVerifyCode.getText().toString();
		String password = this.inputPassword.getText().toString();
		String passwordConfirm = this.inputPasswordConfirm.getText().toString();

		if (this.validateSubmit(mobile, verifyCode, password, passwordConfirm)) {
			// The service's message is shown whatever the outcome. Only a successful result closes
			// the screen, so the user can correct the input and submit again.
			this.userService.passwordRecovery(mobile, verifyCode, password, passwordConfirm, new UserService.IPasswordRecovery() {

				@Override
				public void passwordRecoveryComplete(AppResultBase appResult) {
					T.showShort(PasswordRecoveryActivity.this, appResult.Message);
					if (appResult.ResultStatus) {
						PasswordRecoveryActivity.this.finish();
					}
				}
			});
		}
	}

	private void sendVerifyCode() {
		if (this.validateMobile(this.inputMobile.getText().toString())) {
			// The button is disabled before the request so repeated taps cannot ask for several
			// codes. It is enabled again when the timer finishes or when sending fails.
			this.buttonVerifyCode.setDisabled();
			this.userService.sendPasswordRecoveryVerifyCode(this.inputMobile.getText().toString(), new UserService.IVerifyCodeSent() {

				@Override
				public void VerifyCodeSentSuccess(AppResultBase appResult) {
					PasswordRecoveryActivity.this.verifyCodeTimer.start();
				}

				@Override
				public void VerifyCodeSentFailure() {
					// After a failed send no countdown should run, and the button is enabled right
					// away so the user can retry.
					PasswordRecoveryActivity.this.verifyCodeTimer.cancel();
					PasswordRecoveryActivity.this.buttonVerifyCode.setEnabled();
				}
			});
		}
	}

	private boolean validateMobile(String mobile) {
		boolean isValid = true;
		if (!VerificateUtil.isMobileNO(mobile)) {
			isValid = false;
			T.showShort(this, R.string.text_validate_error_mobile);
			this.inputMobile.requestFocus();
		}
		return isValid;
	}

	private boolean validateSubmit(String mobile, String verifyCode, String password, String passwordConfirm) {
		// Checks run in this order: mobile, code, password, confirmation. The first failure shows
		// its message, focuses that field and leaves isValid false.
		boolean isValid = false;
		if (this.validateMobile(mobile)) {
			if (false == VerificateUtil.isVerifyCode(verifyCode)) {
				T.showShort(this, R.string.text_validate_error_verifycode);
				this.inputVerifyCode.requestFocus();
			} else if (false == VerificateUtil.isPassword(password)) {
				T.showShort(this, R.string.text_validate_error_password);
				this.inputPassword.requestFocus();
			} else if (!password.equals(passwordConfirm)) {
				T.showShort(this, R.string.text_validate_error_password_confirm);
				this.inputPasswordConfirm.requestFocus();
			} else {
				isValid = true;
			}
		}
		return isValid;
	}

	/**
	 * 验证通知定时器
	 */
	class VerifyCodeTimeCount extends CountDownTimer {
		public VerifyCodeTimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The cast happens before the division. With 59000 ms left this gives 59, and with
			// 5000 ms it gives 5, which %02d shows as "05" before the resend text.
			int second = (int) millisUntilFinished / 1000;
			buttonVerifyCode.setText(String.format("%02d", second) + PasswordRecoveryActivity.this.getString(R.string.text_button_verifycode_resend));
		}

		@Override
		public void onFinish() {
			// Restores the original label and enables the button, so the user can request a new
			// code.
			PasswordRecoveryActivity.this.buttonVerifyCode.setText(R.string.text_button_verifycode);
			PasswordRecoveryActivity.this.buttonVerifyCode.setEnabled();
		}
	}
}
