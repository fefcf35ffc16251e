/*
 * Shows the details of one ticket order, whose id comes in the intent. onCreate reads the extras,
 * binds the views and then asks TicketOrderService for the order. The answer arrives in
 * onTicketOrderDetailsGetComplete, which fills the views and tells ListTipsView whether loading
 * succeeded. Payment rows are hidden for unpaid orders. Leaving through the nav bar or the back
 * key opens PersonOrderActivity and closes this screen.
 */
package com.cinema.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.results.OrderDetailsResult;
import com.base.BaseActivity;
import com.base.BaseApplication;
import com.cinema.entity.OrderDetail;
import com.cinema.enums.OrderStatus;
import com.cinema.services.TicketOrderService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.utils.DateUtils;
import com.utils.ImageHelper;
import com.utils.T;
import com.view.ListTipsView;
import com.view.NavBarView;

import org.apache.http.util.TextUtils;

public class OrderActivity extends BaseActivity implements TicketOrderService.OnTicketOrderDetailsGetListener,
		NavBarView.OnNavBarFinishListener {

	private NavBarView navBarView;
	private ScrollView layoutOrderDetails;
	private ImageView imageFilmCover;
	private TextView textFilmName, textFilmLang, textCinemaHallInfo, textTikcetCount, textTicketPriceTotal;
	private TextView textOrderStatus, textOrderCode, textShowTime, textHallName, textSites, textOrderPayMobile;
	private TextView textOrderTicketCount, textOrderPriceTotal, textOrderPayWay, textOrderCoupon, textOrderPayAmount, textOrderPayTime;
	private LinearLayout layoutOrderPayWay,layoutOrderCoupon,layoutOrderPayAmount,layoutOrderPayTime;
	private ListTipsView listTipsView;

	private TicketOrderService orderService;
	private String orderId;
	/**
	 * Set from each details result and read by gotoPersonOrderActivity.
	 */
	private OrderDetail order;

	private DisplayImageOptions imageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_order);
		
		// Order matters: initialize reads orderId and creates orderService, bindChildren finds
		// listTipsView, and bindData needs all three.
		this.initialize();
		this.bindChildren();
		this.bindData(true);
	}

	private void initialize() {
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		boolean fromPay = intent.getBooleanExtra("fromPay", false);
		// When this screen is reached straight after paying, the match, seat and pay screens are
		// closed, so going back cannot return into a purchase that is already finished.
		if (fromPay) {
			BaseApplication.finishActivity(FilmMatchesActivity.class);
			BaseApplication.finishActivity(PayActivity.class);
			BaseApplication.finishActivity(SeatActivity.class);
		}
		orderService = new TicketOrderService(this);
		// These options, built around image_default_film_small, are used for the film cover in the
		// details callback.
		imageOptions = ImageHelper.getDisplayImageOptions(R.drawable.image_default_film_small);
	}

	private void bindChildren() {
		this.navBarView = (NavBarView) this.findViewById(R.id.navbar_view);
		this.navBarView.setOnNavBarFinishListener(this);
		this.layoutOrderDetails = (ScrollView) this.findViewById(R.id.layout_order_details);
		this.listTipsView = (ListTipsView) this.findViewById(R.id.list_tips_view);
		// Hands the details ScrollView to listTipsView, which bindData and the callback then drive
		// through dataLoadBegin, dataLoadSuccess and dataLoadNetError.
		this.listTipsView.setListView(this.layoutOrderDetails);

		this.imageFilmCover = (ImageView) this.findViewById(R.id.image_film_cover);
		this.textFilmName = (TextView) this.findViewById(R.id.text_film_name);
		this.textFilmLang = (TextView) this.findViewById(R.id.text_film_lang);
		this.textCinemaHallInfo = (TextView) this.findViewById(R.id.text_cinema_hall_info);
		this.textTikcetCount = (TextView) this.findViewById(R.id.text_ticket_count);
		this.textTicketPriceTotal = (TextView) this.findViewById(R.id.text_ticket_price_total);
		this.textOrderStatus = (TextView) this.findViewById(R.id.text_order_status);
		this.textOrderCode = (TextView) this.findViewById(R.id.text_order_code);
		this.textShowTime = (TextView) this.findViewById(R.id.text_show_time);
		this.textHallName = (TextView) this.findViewById(R.id.text_hall_name);
		this.textSites = (TextView) this.findViewById(R.id.text_sites);
		this.textOrderPayMobile = (TextView) this.findViewById(R.id.text_order_pay_mobile);
		this.textOrderTicketCount = (TextView) this.findViewById(R.id.text_order_ticket_count);
		this.textOrderPriceTotal = (TextView) this.findViewById(R.id.text_order_price_total);
		this.textOrderPayWay = (TextView) this.findViewById(R.id.text_order_pay_way);
		this.layoutOrderPayWay = (LinearLayout)this.findViewById(R.id.layout_order_pay_way);
		this.textOrderCoupon = (TextView) this.findViewById(R.id.text_order_coupon);
		this.layoutOrderCoupon = (LinearLayout)this.findViewById(R.id.layout_order_coupon);
		this.textOrderPayTime = (TextView) this.findViewById(R.id.text_order_pay_time);
		this.layoutOrderPayTime = (LinearLayout)this.findViewById(R.id.layout_order_pay_time);
		this.textOrderPayAmount = (TextView) this.findViewById(R.id.text_order_pay_amount);
		this.layoutOrderPayAmount = (LinearLayout)this.findViewById(R.id.layout_order_pay_amount);
	}

	private void bindData(boolean showLoading) {
		this.listTipsView.dataLoadBegin(showLoading);
		// This activity is passed as the listener, so the answer comes back through
		// onTicketOrderDetailsGetComplete.
		this.orderService.ticketOrderDetailsGet(orderId, this);
	}

	/* (non-Javadoc)
	 * @see com.cinema.services.TicketOrderService.OnTicketOrderDetailsGetListener#onTicketOrderDetailsGetComplete(com.app.results.OrderDetailsResult)
	 */
	@Override
	public void onTicketOrderDetailsGetComplete(OrderDetailsResult result) {
		order = result.Data;
		// Views are filled only when ResultStatus is true. Otherwise the message from the result
		// is shown and the tips view switches to its network error state.
		if (result.ResultStatus) {
			ImageLoader.getInstance().displayImage(order.CoverPath, imageFilmCover, this.imageOptions, new SimpleImageLoadingListener());

			this.textFilmName.setText(order.FilmName);
			this.textFilmLang.setText(order.Lang);
			this.textCinemaHallInfo.setText(order.CinemaName + " " + order.HallName);
			// The ticket count and total are written twice, once to the film summary at the top
			// and once to the order section below.
			this.textTikcetCount.setText(String.valueOf(order.TicketCount));
			this.textTicketPriceTotal.setText(String.valueOf(order.OrderTotal));

			this.textOrderStatus.setText(TicketOrderService.getOrderStatusName(order.Status));
			this.textOrderCode.setText(order.OrderCode);
			this.textShowTime.setText(DateUtils.getDateTime(order.ShowTime.getTime()));
			this.textHallName.setText(order.HallName);
			this.textOrderPayMobile.setText(order.Mobile);
			
			this.textOrderPayWay.setText(order.PayType);
			this.textOrderTicketCount.setText(String.valueOf(order.TicketCount));
			this.textOrderPriceTotal.setText(String.valueOf(order.OrderTotal));
			// A null or empty coupon name shows a fixed placeholder text instead.
			this.textOrderCoupon.setText(TextUtils.isEmpty(order.CouponName) ? "无" : order.CouponName);
			this.textOrderPayAmount.setText(String.valueOf(order.PayTotal));
			this.textOrderPayTime.setText(order.PayTime);
			
			// Seat names are joined with a space after each one: ["A1", "A2"] gives "A1 A2 ", and
			// an empty seat list gives an empty string.
			String siteNames = "";
			for (String siteName : order.Seats) {
				siteNames += siteName + " ";
			}
			this.textSites.setText(siteNames);
			
			// An unpaid order has no pay way, coupon, paid amount or pay time, so those four rows
			// are hidden. Any other status makes them visible again.
			if (order.Status == OrderStatus.NoPay) {
				layoutOrderPayWay.setVisibility(View.GONE);
				layoutOrderCoupon.setVisibility(View.GONE);
				layoutOrderPayAmount.setVisibility(View.GONE);
				layoutOrderPayTime.setVisibility(View.GONE);
			} else {
				layoutOrderPayWay.setVisibility(View.VISIBLE);
				layoutOrderCoupon.setVisibility(View.VISIBLE);
				layoutOrderPayAmount.setVisibility(View.VISIBLE);
				layoutOrderPayTime.setVisibility(View.VISIBLE);
			}
			
			this.listTipsView.dataLoadSuccess();
		} else {
			T.showShort(OrderActivity.this, result.Message);
			this.listTipsView.dataLoadNetError();
		}
	}

	/**
	 * This always goes to the order list rather than the previous screen. The order's status is
	 * passed when it is known, and this activity finishes so it does not stay on the back stack.
	 */
	private void gotoPersonOrderActivity() {
		Intent intent = new Intent(OrderActivity.this, PersonOrderActivity.class);
		// order is not set while loading or after a failed load
		if (order != null) {
			intent.putExtra("orderStatus", order.Status);
		}
		OrderActivity.this.startActivity(intent);
		OrderActivity.this.finish();
	}
	@Override
	public void onNavBarFinished() {
		gotoPersonOrderActivity();
	}

	/* (non-Javadoc)
	 * 物理返回键/手势返回时，同navBarView的onNavBarFinished
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		gotoPersonOrderActivity();
	}
}
