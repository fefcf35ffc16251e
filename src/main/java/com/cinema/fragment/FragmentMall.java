/*
 * Lists mall goods page by page and lets a logged-in user buy one through a confirm dialog.
 * bindData resets to page 1 and sends a request. onGoodPagingComplete either replaces or appends
 * to goods, which the adapter holds, and computes pageTotal at ten goods per page; onLoadMore asks
 * for the following page. The user's integral balance is fetched by bindBankInfo on activation,
 * resume and a login-expired broadcast, with a flag that blocks overlapping requests. beginGoodBuy
 * opens the dialog, its submit button sends the buy guarded by goodBuyProcessing, and
 * onGoodBuyComplete updates the balance and stock counts.
 */
package com.cinema.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.app.results.BankInfoResult;
import com.app.results.GoodBuyResult;
import com.app.results.GoodPagingResult;
import com.base.BaseFragment;
import com.base.OnBroadcastReceiveListener;
import com.cinema.activity.R;
import com.cinema.adpter.MallGoodsAdapter;
import com.cinema.entity.Good;
import com.cinema.services.MallService;
import com.cinema.services.UserService;
import com.utils.DialogUtil;
import com.utils.T;
import com.view.ListTipsView;
import com.widget.controls.FontTextView;
import com.widget.controls.LineButton;
import com.widget.controls.SolidButton;
import com.xlistview.XListView;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

public class FragmentMall extends BaseFragment implements MallService.OnGoodPagingListener, XListView.IXListViewListener,
		MallService.OnGoodBuyListener, UserService.IBankInfoGetCallback, View.OnClickListener, OnBroadcastReceiveListener {

	/**
	 * Read once here and again on each balance fetch, since the logged-in user may change.
	 */
	private UserService.UserIdentity userIdentity;
	private MallService mallService;
	private UserService userService;
	private MallGoodsAdapter adapterMallGoods;
	/**
	 * 1-based number of the last page requested.
	 */
	private int page = 1;
	/**
	 * GoodCount divided by 10, rounded up.
	 */
	private int pageTotal;
	private XListView listMallGoods;
	private ListTipsView listTipsView;
	/**
	 * Shared with adapterMallGoods and changed in place before each notify.
	 */
	private ArrayList<Good> goods = new ArrayList<Good>();
	private Dialog dialogProcessing;
	private boolean goodBuyProcessing; // 商品购买处理中

	private LinearLayout layoutUserIntegral;
	private FontTextView textUserIntegral;
	private FontTextView textDialogUserIntegral;
	private FontTextView textDialogGoodPrice;
	private Dialog dialogGoodBuy;
	private LineButton buttonDialogCancel;
	private SolidButton buttonDialogSubmit;

	/**
	 * Set by beginGoodBuy and sent by the submit button.
	 */
	private String currentCreditCommodityId;
	/**
	 * True while a balance request is in flight; further calls to bindBankInfo do nothing until
	 * bankInfoGetComplete clears it.
	 */
	private boolean bankInfoLoading;

	@Override
	protected int setLayoutView() {
		return R.layout.fragment_mall;
	}

	@Override
	protected void initialize() {
		userIdentity = UserService.getUserIdentity(activity);
		mallService = new MallService(activity);
		userService = new UserService(activity);
		adapterMallGoods = new MallGoodsAdapter(goods, activity, this);

		registerBroadcastReceiver("USER_LOGIN_EXPIRED", this);
	}

	@Override
	@SuppressLint("InflateParams")
	protected void bindChildren(View view) {
		listTipsView = (ListTipsView) view.findViewById(R.id.list_tips_view);

		// 用户积分值
		layoutUserIntegral = (LinearLayout) view.findViewById(R.id.layout_user_integral);
		textUserIntegral = (FontTextView) view.findViewById(R.id.text_user_integral);

		dialogProcessing = DialogUtil.getProgressDialog(activity, "正在处理中");

		// 配置商品购买提示框
		View dialogGoodBuyView = LayoutInflater.from(activity).inflate(R.layout.dialog_goods_buy, null);
		dialogGoodBuy = DialogUtil.getMenuDialog(activity, dialogGoodBuyView);

		textDialogGoodPrice = (FontTextView) dialogGoodBuyView.findViewById(R.id.text_dialog_goods_price);
		textDialogUserIntegral = (FontTextView) dialogGoodBuyView.findViewById(R.id.text_dialog_goods_user_integral);
		buttonDialogCancel = (LineButton) dialogGoodBuyView.findViewById(R.id.button_dialog_cancel);
		buttonDialogCancel.setOnClickListener(this);
		buttonDialogSubmit = (SolidButton) dialogGoodBuyView.findViewById(R.id.button_dialog_submit);
		buttonDialogSubmit.setOnClickListener(this);

		// 商城商品列表
		ViewGroup headView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.list_mall_goods_header, null);

		listMallGoods = (XListView) view.findViewById(R.id.list_mall_goods);
		listTipsView.setListView(listMallGoods);
		// Added before setAdapter below, the order older ListView versions require for headers.
		listMallGoods.addHeaderView(headView);
		listMallGoods.setXListViewListener(this);
		listMallGoods.setPullRefreshEnable(true);
		listMallGoods.setAdapter(adapterMallGoods);
	}

	@Override
	protected void onActive(boolean initialized) {
		// Each activation refreshes the balance and reloads page 1 with the full loading view.
		bindBankInfo();
		bindData(true);
	}

	/**
	 * 首页恢复显示时间回调
	 */
	@Override
	public void onFragmentResume() {
		bindBankInfo();
	}

	private void bindBankInfo() {
		if (bankInfoLoading == false) {
			if (UserService.validateLogined(activity)) {
				bankInfoLoading = true;
				// The identity is read again: the user may have logged in or changed since.
				userIdentity = UserService.getUserIdentity(activity);
				userService.bankInfoGet(userIdentity.UserId, this);
			} else {
				// A logged-out user sees no balance row.
				layoutUserIntegral.setVisibility(View.GONE);
			}
		}
	}

	// 开始购买商品
	public void beginGoodBuy(String creditCommodityId, int price) {
		// Only the price is set here; the dialog's balance text comes from the balance fetch and
		// from completed buys.
		dialogGoodBuy.show();
		currentCreditCommodityId = creditCommodityId;
		textDialogGoodPrice.setText(String.valueOf(price));
	}

	private void bindData(boolean showLoading) {
		// Resetting to 1 makes the callback clear the list instead of appending.
		page = 1;
		listTipsView.dataLoadBegin(showLoading);
		mallService.goodPaing(page, this);
	}

	@Override
	public void onGoodPagingComplete(GoodPagingResult result) {
		// Stops both indicators, whichever one started the request.
		listMallGoods.stopRefresh();
		listMallGoods.stopLoadMore();
		if (result.ResultStatus == true) {
			// For example, 25 goods give ceil(2.5) = 3 pages, and 0 goods give 0 pages.
			pageTotal = (int) Math.ceil((double) result.GoodCount / 10);
			if (page == 1) {
				listMallGoods.setLoadEnable(true);
				goods.clear();
			}
			// Load-more is turned off on the last page (page 3 of 3) and also when pageTotal is 0.
			if (page >= pageTotal) {
				listMallGoods.setLoadEnable(false);
			}
			// The tips view follows the total count, not the size of this page.
			if (result.GoodCount == 0) {
				listTipsView.dataLoadNoData();
			} else {
				listTipsView.dataLoadSuccess();
			}
			goods.addAll(result.Goods);
			adapterMallGoods.notifyDataSetChanged();
		} else {
			// A failed next page is asked for again by the next load-more.
			if (page > 1) {
				page--;
			}
			T.showShort(activity, result.Message);
			listTipsView.dataLoadNetError();
		}
	}

	@Override
	public void onGoodBuyComplete(GoodBuyResult goodBuyResult) {
		if (goodBuyResult.ResultStatus == true) {
			textUserIntegral.setText(String.valueOf(goodBuyResult.UserIntegral));
			textDialogUserIntegral.setText(String.valueOf(goodBuyResult.UserIntegral));
			// Every listed good with the bought id takes the new amount returned by the server.
			for (Good good : goods) {
				if (good.Id.equals(goodBuyResult.CreditCommodityId)) {
					good.Amount = goodBuyResult.GoodCount;
				}
			}
			adapterMallGoods.notifyDataSetChanged();
			T.showShort(activity, "购买成功，请在个人中心中的\r\n我的商品中查询商品兑换信息");
		} else {
			T.showShort(activity, goodBuyResult.Message);
		}
		// Runs on both outcomes, so the submit button works again.
		dialogProcessing.hide();
		goodBuyProcessing = false;
	}

	@Override
	public void bankInfoGetComplete(BankInfoResult bankInfoResult) {
		if (bankInfoResult.ResultStatus == true) {
			layoutUserIntegral.setVisibility(View.VISIBLE);
			textUserIntegral.setText(String.valueOf(bankInfoResult.Integral));
			textDialogUserIntegral.setText(String.valueOf(bankInfoResult.Integral));
		} else {
			layoutUserIntegral.setVisibility(View.GONE);
		}
		// Cleared on both outcomes so the next bindBankInfo call can fetch again.
		bankInfoLoading = false;
	}

	@Override
	public void onRefresh() {
		bindData(false);
	}

	@Override
	public void onLoadMore() {
		// For example, page 2 of 3 moves to 3; once page equals pageTotal no request is sent.
		if (page != pageTotal) {
			page++;
			listTipsView.dataLoadBegin(false);
			mallService.goodPaing(page, this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_dialog_cancel:
			dialogGoodBuy.hide();
			break;

		case R.id.button_dialog_submit:
			// Needs no buy in flight and an id from beginGoodBuy.
			if (goodBuyProcessing == false && !TextUtils.isEmpty(currentCreditCommodityId)) {
				dialogGoodBuy.hide();
				dialogProcessing.show();
				goodBuyProcessing = true;
				mallService.goodBuy(currentCreditCommodityId, this);
			}
			break;
		}
	}

	@Override
	public void onBroadcastReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("USER_LOGIN_EXPIRED")) {
			// 当前页面显示时才弹框提示
			if (activity.getCurrentIndex() == fragmentIndex) {
				T.showShort(activity, intent.getStringExtra("message"));
			}
			// Fetches again; if the user is no longer logged in, bindBankInfo hides the balance
			// row.
			bindBankInfo();
		}
	}
}
