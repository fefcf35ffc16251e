/*
 * Shows an unpaid ticket order, lets the user apply a coupon and wallet balance, and pays the rest
 * by member card, Alipay or WeChat Pay. onCreate binds views and then requests the order details;
 * the details callback reveals the screen, starts the expiry countdown and seeds the money fields.
 * Coupon selection, coupon removal and the balance switch each run priceCalculate, which
 * recomputes payTotal, moneyUse and the remaining balance, and decides which pay methods can be
 * chosen. The confirm button dispatches on payWay to a TicketOrderService call, and each
 * completion callback dismisses submitDialog and opens the order screen on success. Alipay work
 * runs on worker threads and reports back through alipayCallHandler.
 */
package com.cinema.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.app.results.AppResultBase;
import com.app.results.OrderAliMobilePayResult;
import com.app.results.OrderAliWapPayResult;
import com.app.results.OrderDetailsResult;
import com.app.results.OrderWxPayResult;
import com.base.ActivityFinishEvent;
import com.base.ActivityFinishListener;
import com.base.BaseActivity;
import com.base.BaseApplication;
import com.cinema.entity.OrderDetail;
import com.cinema.services.TicketOrderService;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.utils.DateUtils;
import com.utils.DialogUtil;
import com.utils.PreferenceUtils;
import com.utils.T;
import com.view.SwitchButton;
import com.widget.controls.IconInput;
import com.widget.controls.SolidButton;

import java.math.BigDecimal;

/**
 * Receives order details, the coupon picker's result and the outcome of each payment call through
 * the service listener interfaces it implements.
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class PayActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, SwitchButton.OnSwitchChangedListener, TicketOrderService.OnTicketOrderDetailsGetListener, ActivityFinishListener,
		TicketOrderService.OnOrderWalletPayListener, TicketOrderService.OnOrderCardPayListener, TicketOrderService.OnOrderAliMobilePayListener, TicketOrderService.OnOrderWxPayListener {
	private ScrollView activityLayout;
	private TextView textPayExpireIntervalLabel;
	private TextView textPayExpireInterval;
	private TextView textFilmName;
	private TextView textFilmLang;
	private TextView textCinemaHallInfo;
	private TextView textShowEndTime;
	private TextView textTicketSeatNames;
	private TextView textOrderMobile;
	private TextView textOrderPriceTotal;
	private LinearLayout buttonDiscount;
	private LinearLayout layoutDiscountWay;
	private ImageView imageCouponIcon;
	private TextView textCouponName;
	private TextView textCouponPrice;
	private LinearLayout buttonCouponRemove;
	private TextView textUserMoney;
	private TextView textOrderPayTotal;
	private SwitchButton switchUserIntegral;
	private RadioGroup radioGroupPayWay;
	private RadioButton radioBtnCardPay;
	private RadioButton radioBtnAliMobilePay;
	private RadioButton radioBtnWxPay;
	private SolidButton btnOrderConfirm;

	private IWXAPI wxApi;
	private PayReq wxPayReq;

	private String orderId;
	private OrderDetail order;
	private TicketOrderService orderService;
	private TimeCount timeCount;

	private Dialog dialogVipCardPay;
	private TextView textCardNo;
	private IconInput inputCardPassword;
	private Button buttonVipCardCancel;
	private Button buttonVipCardConfirm;

	private Dialog submitDialog;

	// Pay method codes stored in payWay. WalletPay is set only by priceCalculate, when nothing is
	// left to pay; AliWapPay is not assigned anywhere in this class.
	public static class PayWay {
		public static final int NullPay = -1;
		public static final int WalletPay = 0;
		public static final int CardPay = 1;
		public static final int AliMobilePay = 2;
		public static final int AliWapPay = 3;
		public static final int WxPay = 4;
	}

	// Starts as NullPay, so pressing confirm before a method is chosen only shows a prompt.
	private int payWay = PayWay.NullPay;
	private boolean payProcessing;
	private String couponId;
	private int couponKindType;
	private double couponPrice;
	// True while the balance switch is on; priceCalculate deducts from the balance only when this
	// is set.
	private boolean moneyUsed;
	// Wallet balance still unspent, shown in textUserMoney; priceCalculate returns moneyUse to it
	// before deducting again.
	private double money;
	// Part of the balance currently applied to this order; it is sent to every pay request.
	private double moneyUse;
	private int switchStatus = 0;
	// Order amount before coupon and balance, fixed once the details arrive; priceCalculate always
	// restarts from it.
	private double total;
	// Amount still due after coupon and balance; it is what the pay requests send.
	private double payTotal;
	private int sourceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_pay);
		// Order matters: initialize creates the service and handler, bindChildren needs the views
		// in place, and bindData starts the request whose callback writes to those views.
		initialize();
		bindChildren();
		bindData();
	}

	private void initialize() {
		BaseApplication.putActivity(PayActivity.this);
		AddFinishEvent(PayActivity.this);

		orderId = this.getIntent().getStringExtra("orderId");
		orderService = new TicketOrderService(PayActivity.this);
		// Created here on the UI thread, so the messages posted from the Alipay worker threads are
		// handled on the UI thread.
		alipayCallHandler = initAlipayCallHandler();

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wxApi = WXAPIFactory.createWXAPI(PayActivity.this, null);
	}

	private void bindChildren() {
		View viewVipCardPay = LayoutInflater.from(PayActivity.this).inflate(R.layout.dialog_user_leaguer_pay, null);
		textCardNo = (TextView) viewVipCardPay.findViewById(R.id.text_card_no);
		inputCardPassword = (IconInput) viewVipCardPay.findViewById(R.id.input_card_password);
		buttonVipCardCancel = (Button) viewVipCardPay.findViewById(R.id.button_vip_card_pay_cancel);
		buttonVipCardCancel.setOnClickListener(this);
		buttonVipCardConfirm = (Button) viewVipCardPay.findViewById(R.id.button_vip_card_pay_confirm);
		buttonVipCardConfirm.setOnClickListener(this);
		// The card password dialog is built once and reused; cancel clears the password field,
		// confirm reads it.
		dialogVipCardPay = DialogUtil.getMenuDialog(PayActivity.this, viewVipCardPay);

		submitDialog = DialogUtil.getProgressDialog(PayActivity.this, getString(R.string.submit_data));

		activityLayout = (ScrollView) this.findViewById(R.id.activity_layout);
		activityLayout.setVisibility(View.GONE);
		textPayExpireInterval = (TextView) this.findViewById(R.id.text_pay_expire_interval);
		textPayExpireIntervalLabel = (TextView) this.findViewById(R.id.text_pay_expire_interval_label);
		textFilmName = (TextView) this.findViewById(R.id.text_film_name);
		textFilmLang = (TextView) this.findViewById(R.id.text_film_lang);
		textCinemaHallInfo = (TextView) this.findViewById(R.id.text_cinema_hall_info);
		textShowEndTime = (TextView) this.findViewById(R.id.text_show_end_time);
		textTicketSeatNames = (TextView) this.findViewById(R.id.text_ticket_seat_names);
		textOrderMobile = (TextView) this.findViewById(R.id.text_order_mobile);
		textOrderPriceTotal = (TextView) this.findViewById(R.id.text_order_price_total);
		buttonDiscount = (LinearLayout) this.findViewById(R.id.button_discount);
		buttonDiscount.setOnClickListener(this);
		layoutDiscountWay = (LinearLayout) this.findViewById(R.id.layout_discount_way);
		imageCouponIcon = (ImageView) this.findViewById(R.id.image_coupon_icon);
		textCouponName = (TextView) this.findViewById(R.id.text_coupon_name);
		textCouponPrice = (TextView) this.findViewById(R.id.text_coupon_price);
		buttonCouponRemove = (LinearLayout) this.findViewById(R.id.layout_coupon_remove);
		buttonCouponRemove.setOnClickListener(this);
		textUserMoney = (TextView) this.findViewById(R.id.text_user_money);
		textOrderPayTotal = (TextView) this.findViewById(R.id.text_order_pay_total);
		switchUserIntegral = (SwitchButton) this.findViewById(R.id.switch_user_integral);
		switchUserIntegral.setOnSwitchChangedListener(this);
		radioGroupPayWay = (RadioGroup) this.findViewById(R.id.radiogroup_pay_way);
		radioGroupPayWay.setOnCheckedChangeListener(this);
		radioBtnCardPay = (RadioButton) this.findViewById(R.id.radiobtn_pay_card);
		radioBtnAliMobilePay = (RadioButton) this.findViewById(R.id.radiobtn_pay_alipayclient);
		radioBtnWxPay = (RadioButton) this.findViewById(R.id.radiobtn_pay_wxpay);
		btnOrderConfirm = (SolidButton) this.findViewById(R.id.button_order_confirm);
		btnOrderConfirm.setOnClickListener(this);
		btnOrderConfirm.setVisibility(View.GONE);
		progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
		// The order layout and confirm button stay hidden until the details arrive successfully.
		showProgressBar();
	}

	private void bindData() {
		orderService.ticketOrderDetailsGet(orderId, PayActivity.this);
	}

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private Handler alipayCallHandler;

	private Handler initAlipayCallHandler() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SDK_PAY_FLAG: {
					// msg.obj is the raw result string returned by PayTask.pay in
					// onOrderAliMobilePayComplete.
					OrderAliMobilePayResult payResult = new OrderAliMobilePayResult((String) msg.obj);
					String resultInfo = payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// resultStatus 为“9000”代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						T.showShort(PayActivity.this, "支付宝手机支付成功");
						gotoOrderDetailsActivity();
					} else {
						// “8000”代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							T.showShort(PayActivity.this, "支付结果确认中");
						} else {
							// 其他值判断为支付失败
							T.showShort(PayActivity.this, "支付失败: " + resultInfo);
						}
					}
					break;
				}
				case SDK_CHECK_FLAG: {
					// Posted by the check thread started from onClick; only when an Alipay account
					// exists does the server get asked for the pay info.
					Boolean isExists = (Boolean) msg.obj;
					if (isExists) {
						orderService.orderAliMobilePay(orderId, couponId, moneyUse, payTotal, PayActivity.this);
					} else {
						submitDialog.dismiss();
						T.showShort(PayActivity.this, "请先安装支付宝客户端");
					}
					break;
				}
				default:
					break;
				}
			}
		};
		return handler;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its callbacks don't touch views after the screen is gone.
		if (timeCount != null)
			timeCount.cancel();
	}

	@Override
	public void onTicketOrderDetailsGetComplete(OrderDetailsResult result) {
		if (result.ResultStatus) {
			order = result.Data;
			activityLayout.setVisibility(View.VISIBLE);
			btnOrderConfirm.setVisibility(View.VISIBLE);
			// Uses the server's current time instead of the device clock, so a wrong phone clock
			// doesn't change the countdown. Example: 900000 ms apart gives a 15-minute timer
			// ticking each second.
			long timeSpan = order.ExpireTime.getTime() - order.CurrentTime.getTime();
			timeCount = new TimeCount(timeSpan, 1000);
			timeCount.start();
			textFilmName.setText(order.FilmName);
			textFilmLang.setText(order.Lang);
			textCinemaHallInfo.setText(new StringBuilder().append(order.CinemaName).append(" ").append(order.HallName).toString());
			textShowEndTime.setText(new StringBuilder().append(DateUtils.getDateTime(order.ShowTime.getTime())).append("-").append(DateUtils.getHourAndMin(order.EndTime.getTime())).toString());
			textTicketSeatNames.setText(TicketOrderService.getSeatNames(order.Seats));
			textOrderMobile.setText(order.Mobile);
			textOrderPriceTotal.setText(String.valueOf(order.OrderTotal));
			textUserMoney.setText(String.valueOf(order.Money));
			textOrderPayTotal.setText(String.valueOf(order.PayTotal));
			if (order.HasVipCard) {
				textCardNo.setText(order.VipCardNo);
			} else {
				// Without a member card the card method cannot be selected.
				radioBtnCardPay.setEnabled(false);
			}
			money = setMoneyValue(order.Money);
			total = setMoneyValue(order.PayTotal);
			// total and payTotal begin equal; only priceCalculate lowers payTotal.
			payTotal = setMoneyValue(order.PayTotal);
			if (order.Money <= 0) {
				// With no balance the switch is disabled, so moneyUsed stays false.
				switchUserIntegral.setEnabled(false);
			}
			hideProgressBar();
		} else {
			T.showShort(PayActivity.this, result.Message);
		}
	}

	@Override
	public void onFinish(ActivityFinishEvent finishEvent) {
		// Coupon picks come back through the finish event, matched on RequestCode.SelectCoupon; a
		// cancelled pick changes nothing.
		switch (finishEvent.requestCode) {
		case RequestCode.SelectCoupon:
			if (finishEvent.resultCode == RESULT_OK) {
				Intent intent = finishEvent.data;
				couponId = intent.getStringExtra("couponId");
				couponKindType = intent.getIntExtra("couponKindType", -1);
				// The price arrives as a float and is rounded to two decimals before use.
				couponPrice = setMoneyValue(intent.getFloatExtra("price", 0));
				layoutDiscountWay.setVisibility(View.VISIBLE);
				// Kind 2 shows the groupon icon; any other kind shows the cash icon.
				imageCouponIcon.setImageResource(couponKindType == 2 ? R.drawable.icon_coupon_groupon : R.drawable.icon_coupon__cash);
				String couponName = intent.getStringExtra("couponName");
				textCouponName.setText(couponName);
				textCouponPrice.setText(String.valueOf(couponPrice));
				priceCalculate();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onOrderWalletPayComplete(AppResultBase result) {
		if (result.ResultStatus) {
			gotoOrderDetailsActivity();
		} else {
			T.showShort(PayActivity.this, result.Message);
		}
		submitDialog.dismiss();
	}

	@Override
	public void onOrderCardPayComplete(AppResultBase result) {
		if (result.ResultStatus) {
			gotoOrderDetailsActivity();
		} else {
			T.showShort(PayActivity.this, result.Message);
		}
		submitDialog.dismiss();
	}

	@Override
	public void onOrderAliMobilePayComplete(OrderAliWapPayResult result) {
		if (result.ResultStatus) {
			// The server-built pay info string is passed unchanged to PayTask.pay.
			final String payInfo = result.Data;
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					// PayTask.pay blocks until the Alipay flow ends, so it runs on this thread and
					// hands its result to the handler as SDK_PAY_FLAG.
					PayTask alipay = new PayTask(PayActivity.this);
					String result = alipay.pay(payInfo);

					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					alipayCallHandler.sendMessage(msg);
				}
			};
			// 在子线程中调用支付
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} else {
			T.showShort(PayActivity.this, result.Message);
		}
		// Dismissed as soon as the thread starts; from here the Alipay client drives the rest.
		submitDialog.dismiss();
	}

	@Override
	public void onOrderWxPayComplete(OrderWxPayResult result) {
		if (result.ResultStatus) {
			// The app id returned by the server is registered before sendReq, and is also saved
			// with the order id in preferences.
			wxApi.registerApp(result.Data.AppId);
			PreferenceUtils.setPrefString(PayActivity.this, "app_id", result.Data.AppId);
			PreferenceUtils.setPrefString(PayActivity.this, "order_id", orderId);
			wxPayReq = new PayReq();
			wxPayReq.appId = result.Data.AppId;
			wxPayReq.partnerId = result.Data.PartnerId;
			wxPayReq.prepayId = result.Data.PrepayId;
			wxPayReq.packageValue = result.Data.PackageValue;
			wxPayReq.nonceStr = result.Data.NonceStr;
			wxPayReq.timeStamp = result.Data.TimeStamp;
			wxPayReq.sign = result.Data.Sign;
			// Every other request field is copied from the server response; extData carries the
			// order id with the request.
			wxPayReq.extData = orderId;
			wxApi.sendReq(wxPayReq);
		} else {
			T.showShort(PayActivity.this, result.Message);
		}
		submitDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_discount: {
			Intent intent = new Intent(PayActivity.this, PersonCouponSelectActivity.class);
			intent.putExtra("orderId", orderId);
			startActivityForResult(intent, RequestCode.SelectCoupon);
			break;
		}
		case R.id.layout_coupon_remove: {
			// Clearing the coupon sets kind -1, so priceCalculate falls back to the plain total
			// and re-applies any balance.
			couponId = "";
			couponPrice = 0;
			couponKindType = -1;
			priceCalculate();
			layoutDiscountWay.setVisibility(View.GONE);
			break;
		}
		case R.id.button_order_confirm: {
			if (payWay == PayWay.WalletPay) {
				submitDialog.show();
				orderService.orderWalletPay(orderId, couponId, moneyUse, payTotal, PayActivity.this);
			} else if (payWay == PayWay.CardPay) {
				// Card pay first asks for the password; the request is sent only from the dialog's
				// confirm button.
				if (order.HasVipCard) {
					dialogVipCardPay.show();
				}
			} else if (payWay == PayWay.AliMobilePay) {
				submitDialog.show();
				// The account check also blocks, so it runs on a worker thread and reports through
				// SDK_CHECK_FLAG; submitDialog stays up until the handler answers.
				Runnable checkRunnable = new Runnable() {
					@Override
					public void run() {
						PayTask payTask = new PayTask(PayActivity.this);
						boolean isExists = payTask.checkAccountIfExist();
						Message msg = new Message();
						msg.what = SDK_CHECK_FLAG;
						msg.obj = isExists;
						alipayCallHandler.sendMessage(msg);
					}
				};
				Thread checkThread = new Thread(checkRunnable);
				checkThread.start();
			} else if (payWay == PayWay.WxPay) {
				submitDialog.show();
				// Checks that the WeChat client is installed and supports payment before asking
				// the server for a prepay order.
				if (!wxApi.isWXAppInstalled()) {
					submitDialog.dismiss();
					T.showShort(PayActivity.this, "请先安装微信客户端");
				} else if (!wxApi.isWXAppSupportAPI()) {
					submitDialog.dismiss();
					T.showShort(PayActivity.this, "当前版本不支持支付功能");
				} else {
					orderService.orderWxPay(orderId, couponId, moneyUse, payTotal, PayActivity.this);
				}
			} else {
				submitDialog.dismiss();
				T.showShort(PayActivity.this, "请选择一种支付方式");
			}
			break;
		}
		case R.id.button_vip_card_pay_cancel: {
			dialogVipCardPay.dismiss();
			inputCardPassword.setText("");
			break;
		}
		case R.id.button_vip_card_pay_confirm: {
			// An empty password keeps the dialog open with a prompt; a filled one closes it and
			// sends the card payment.
			String password = inputCardPassword.getText().toString();
			if (TextUtils.isEmpty(password)) {
				T.showShort(PayActivity.this, "请输入会员卡密码");
			} else {
				dialogVipCardPay.dismiss();
				submitDialog.show();
				// Sends order.Id from the loaded details instead of the orderId extra used by the
				// other methods.
				orderService.orderCardPay(order.Id, couponId, moneyUse, payTotal, password, PayActivity.this);
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// clearCheck in priceCalculate reports an id of -1, which falls to default and leaves
		// payWay for priceCalculate to set.
		switch (checkedId) {
		case R.id.radiobtn_pay_card:
			payWay = PayWay.CardPay;
			break;
		case R.id.radiobtn_pay_alipayclient:
			payWay = PayWay.AliMobilePay;
			break;
		case R.id.radiobtn_pay_wxpay:
			payWay = PayWay.WxPay;
			break;
		default:
			break;
		}
	}

	@Override
	public void onSwitchChanged(SwitchButton sb, int status) {
		// Any non-zero status counts as switched on.
		moneyUsed = status != 0 ? true : false;
		priceCalculate();
	}

	private void priceCalculate() {
		// Kind 1 takes the coupon off the total, never going below 0: total 80 with coupon 30
		// leaves 50; with coupon 100 it leaves 0.
		if (couponKindType == 1) {
			payTotal = setMoneyValue(total > couponPrice ? total - couponPrice : 0);
		} else if (couponKindType == 2) {
			// Kind 2 charges every ticket but one at ticket price and adds the coupon price: 3
			// tickets at 40 with price 30 gives 2*40+30 = 110.
			payTotal = setMoneyValue(order.TicketPrice * (order.TicketCount - 1) + couponPrice);
		} else {
			payTotal = setMoneyValue(total);
		}
		if (moneyUsed) {
			// 先归还上次抵扣的余额，再重新计算
			money = setMoneyValue(money + moneyUse);
			// Example: balance 50, nothing applied yet, 80 due: moneyUse becomes 50, balance 0,
			// and 30 is left to pay; rerunning first returns the 50, so repeated calls never
			// deduct twice.
			moneyUse = setMoneyValue(payTotal > money ? money : payTotal);
			money = setMoneyValue(payTotal > money ? 0 : money - payTotal);
			payTotal = setMoneyValue(payTotal - moneyUse);
		} else {
			// Switched off: the applied amount goes back to the balance and nothing is deducted.
			money = money + moneyUse;
			moneyUse = 0;
		}
		textUserMoney.setText(String.valueOf(money));
		textOrderPayTotal.setText(String.valueOf(payTotal));
		// Any amount still due needs a third-party or card method, so a wallet-only choice is
		// dropped back to NullPay.
		if (payTotal > 0) {
			radioBtnCardPay.setEnabled(true);
			radioBtnAliMobilePay.setEnabled(true);
			radioBtnWxPay.setEnabled(true);
			if (payWay == PayWay.WalletPay) {
				payWay = PayWay.NullPay;
			}
		} else {
			// Nothing left to pay: the check is cleared first, since clearing fires
			// onCheckedChanged, and then payWay becomes WalletPay.
			radioGroupPayWay.clearCheck();
			radioBtnCardPay.setEnabled(false);
			radioBtnAliMobilePay.setEnabled(false);
			radioBtnWxPay.setEnabled(false);
			payWay = PayWay.WalletPay;
		}
	}

	// Rounds half-up to two decimals, starting from the exact binary value of the double; 12.346
	// becomes 12.35.
	private double setMoneyValue(double value) {
		BigDecimal price = new BigDecimal(value);
		return new BigDecimal(price.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()).doubleValue();
	}

	private void gotoOrderDetailsActivity() {
		Intent intent = new Intent(PayActivity.this, OrderActivity.class);
		intent.putExtra("orderId", orderId);
		// fromPay is set on every route from a successful payment to the order screen.
		intent.putExtra("fromPay", true);
		startActivity(intent);
	}

	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division already drops the remainder: 125000 ms gives 2 minutes and (125000
			// - 120000) / 1000 = 5 seconds, shown as 2分5秒.
			int minitu = (int) Math.floor(millisUntilFinished / (60 * 1000));
			int second = (int) (millisUntilFinished - minitu * (60 * 1000)) / 1000;
			textPayExpireInterval.setText(new StringBuilder().append(minitu).append("分").append(second).append("秒").toString());
		}

		@Override
		public void onFinish() {
			// On expiry the confirm button is hidden, so no more payment can be started here.
			btnOrderConfirm.setVisibility(View.GONE);
			textPayExpireIntervalLabel.setVisibility(View.GONE);
			textPayExpireInterval.setText("该订单已经过期，请重新购买");
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static class RequestCode {
		/**
		 * Request code for the coupon picker, checked in onFinish.
		 */
		public static final int SelectCoupon = 9001;
	}

}
