/*
 * Counts down after a verification code is sent. Each tick shows the remaining seconds on the
 * button, and when time runs out it restores the button's default text and enabled state.
 */
package com.utils;

import android.os.CountDownTimer;

import com.widget.controls.SolidButton;

/**
 * 发送验证码后等待，待定时器扫描结束后恢复按钮状态
 * 
 */
public class VerifyCodeTimeCount extends CountDownTimer {

	private SolidButton button;
	private String textTick;
	private String textDefault;

	public VerifyCodeTimeCount(long millisInFuture, long countDownInterval,
			SolidButton button, String textDefault,String textTick) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		this.textTick = textTick;
		this.textDefault = textDefault;
	}

	@Override
	public void onFinish() {
		button.setText(textDefault);
		button.setEnabled();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		int second = (int) millisUntilFinished / 1000;
		// Seconds are zero-padded to two digits, so 5000 ms left shows as 05 followed by textTick.
		button.setText(String.format("%02d", second) + textTick);
	}
}
