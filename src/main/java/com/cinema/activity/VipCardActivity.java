/*
 * Shows the current cinema's name and the user's member card number, and lets the user bind or
 * unbind a card. onCreate builds both dialogs once in bindChilren and then requests the card in
 * bindData. The activity itself is the listener for the get, bind and unbind results and for all
 * clicks. Each result callback switches which of the bind or unbind buttons is visible, so exactly
 * one is shown after a successful reply. The dialogs are reused through show and hide, and each
 * closes only on a successful result.
 */
package com.cinema.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.results.AppResultBase;
import com.app.results.UserLeaguerGetResult;
import com.base.BaseActivity;
import com.cinema.entity.Cinema;
import com.cinema.services.CinemaService;
import com.cinema.services.UserService;
import com.utils.DialogUtil;
import com.utils.T;
import com.widget.controls.IconInput;

import org.apache.http.util.TextUtils;

public class VipCardActivity extends BaseActivity implements UserService.OnUserLeaguerGetListener,
		UserService.OnUserLeaguerUnbindListener, UserService.OnUserLeaguerBindListener, View.OnClickListener {
	// ////////////////////////////////////////
	// member control
	// ////////////////////////////////////////
	private TextView textCinemaName;
	private TextView textCardNo;
	private Button buttonCardBind;
	private Button buttonCardUnbind;

	private View viewCardBind;
	private Button buttonCardBindCancel;
	private Button buttonCardBindConfirm;
	private IconInput inputCardNo;
	private IconInput inputCardPassword;

	private View viewCardUnbind;
	private Button buttonCardUnbindCancel;
	private Button buttonCardUnbindConfirm;

	private Dialog dialogCardBind;
	private Dialog dialogCardUnbind;

	// ////////////////////////////////////////
	// services
	// ////////////////////////////////////////
	private UserService userService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_vip_card);

		initialize();
		bindChilren();
		bindData();
	}

	// ////////////////////////////////////////
	// initialize
	// ////////////////////////////////////////
	private void initialize() {
		userService = new UserService(this);
	}

	/**
	 * Layouts are inflated with no parent because they become dialog content; the dialogs are
	 * built here once and reused through show/hide.
	 */
	@SuppressLint("InflateParams")
	private void bindChilren() {
		textCinemaName = (TextView) findViewById(R.id.text_cinema_name);
		textCardNo = (TextView) findViewById(R.id.text_card_no);

		buttonCardBind = (Button) findViewById(R.id.button_card_bind);
		buttonCardBind.setOnClickListener(this);

		buttonCardUnbind = (Button) findViewById(R.id.button_card_unbind);
		buttonCardUnbind.setOnClickListener(this);

		viewCardBind = LayoutInflater.from(this).inflate(R.layout.dialog_vip_card_bind, null);
		buttonCardBindCancel = (Button) viewCardBind.findViewById(R.id.button_card_bind_cancel);
		buttonCardBindCancel.setOnClickListener(this);

		buttonCardBindConfirm = (Button) viewCardBind.findViewById(R.id.button_card_bind_confirm);
		buttonCardBindConfirm.setOnClickListener(this);

		inputCardNo = (IconInput) viewCardBind.findViewById(R.id.input_card_no);
		inputCardPassword = (IconInput) viewCardBind.findViewById(R.id.input_card_password);

		dialogCardBind = DialogUtil.getMenuDialog(this, viewCardBind);

		viewCardUnbind = LayoutInflater.from(this).inflate(R.layout.dialog_vip_card_unbind, null);
		buttonCardUnbindCancel = (Button) viewCardUnbind.findViewById(R.id.button_card_unbind_cancel);
		buttonCardUnbindCancel.setOnClickListener(this);

		buttonCardUnbindConfirm = (Button) viewCardUnbind.findViewById(R.id.button_card_unbind_confirm);
		buttonCardUnbindConfirm.setOnClickListener(this);

		dialogCardUnbind = DialogUtil.getMenuDialog(this, viewCardUnbind);
	}

	private void bindData() {
		// The card arrives asynchronously in onUserLeaguerGetComplete, while the cinema name below
		// is set right away from the stored current cinema.
		userService.userLeaguerGet(this);

		Cinema cinema = CinemaService.getCurrentCinema(this);
		textCinemaName.setText(cinema.Name);
	}

	// ////////////////////////////////////////
	// override
	// ////////////////////////////////////////
	@Override
	public void onUserLeaguerGetComplete(UserLeaguerGetResult result) {
		if (result.ResultStatus) {
			// A null or empty CardNo means no card is bound, so the bind button is offered instead
			// of unbind.
			if (TextUtils.isEmpty(result.CardNo)) {
				textCardNo.setText("暂未绑定会员卡");
				buttonCardBind.setVisibility(View.VISIBLE);
				buttonCardUnbind.setVisibility(View.GONE);
			} else {
				textCardNo.setText(result.CardNo);
				buttonCardBind.setVisibility(View.GONE);
				buttonCardUnbind.setVisibility(View.VISIBLE);
			}
		} else {
			T.showShort(VipCardActivity.this, result.Message);
		}
	}

	@Override
	public void onUserLeaguerBindComplete(AppResultBase result) {
		if (result.ResultStatus) {
			dialogCardBind.hide();
			// Displays the number the user typed rather than refetching from the server; the
			// dialog stays open on failure so the entry can be corrected.
			textCardNo.setText(inputCardNo.getText());
			buttonCardUnbind.setVisibility(View.VISIBLE);
			buttonCardBind.setVisibility(View.GONE);
		}
		// The server message is shown for both success and failure.
		T.showShort(VipCardActivity.this, result.Message);
	}

	@Override
	public void onUserLeaguerUnbindComplete(AppResultBase result) {
		if (result.ResultStatus) {
			dialogCardUnbind.hide();
			textCardNo.setText("暂未绑定会员卡");
			buttonCardUnbind.setVisibility(View.GONE);
			buttonCardBind.setVisibility(View.VISIBLE);
		}
		T.showShort(VipCardActivity.this, result.Message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_card_unbind:
				dialogCardUnbind.show();
				break;
			case R.id.button_card_bind:
				// Clearing first keeps a previous attempt's number and password out of a newly
				// opened dialog.
				inputCardNo.setText("");
				inputCardPassword.setText("");
				dialogCardBind.show();
				break;
			case R.id.button_card_bind_cancel:
				dialogCardBind.hide();
				break;
			case R.id.button_card_bind_confirm:
				// No local check on the values; validation is left to the bind request and its
				// result message.
				String cardNo = inputCardNo.getText().toString();
				String cardPassword = inputCardPassword.getText().toString();
				userService.userLeaguerBind(cardNo, cardPassword, this);
				break;
			case R.id.button_card_unbind_cancel:
				dialogCardUnbind.hide();
				break;
			case R.id.button_card_unbind_confirm:
				userService.userLeaguerUnbind(this);
				break;
		}
	}

}
