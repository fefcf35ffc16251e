/*
 * Lists the user's commodities for the current cinema a page at a time, filtered by the source
 * type from the intent and by an exchange status chosen with two buttons. executeQuery restarts at
 * page 1, and onLoadMore asks for the next page. Both requests go to MallService and end in
 * onPersonCommodityPagingComplete. That callback recomputes the page total, replaces or extends
 * the list, and sets which of the list, progress bar, no-data tip and error tip is visible. The
 * listLoading flag is set while a request runs; tab taps and pulls check it and do nothing while
 * it is set.
 */
package com.cinema.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.app.results.PersonCommodityPagingResult;
import com.base.BaseActivity;
import com.cinema.entity.Cinema;
import com.cinema.entity.PersonCommodity;
import com.cinema.enums.PlanOrderSourceType;
import com.cinema.enums.PlanOrderStatus;
import com.cinema.services.CinemaService;
import com.cinema.services.MallService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.DisplayMetricsUtils;
import com.utils.ImageHelper;
import com.utils.T;
import com.view.NavBarView;
import com.widget.controls.FontTextView;
import com.widget.controls.SolidButton;
import com.xlistview.XListView;

import java.util.ArrayList;

public class PersonCommodityActivity extends BaseActivity implements
		XListView.IXListViewListener, MallService.OnPersonCommodityPagingListener, View.OnClickListener {
	private Cinema cinema;
	private XListView listCommodity;
	private ProgressBar progressBarLoading;
	private View tipNetError;
	private View tipNoData;
	/**
	 * Defaults to 0 when the extra is missing. It filters every request and, for prize items,
	 * changes one label in each row.
	 */
	private int sourceType;
	/**
	 * One-based. It is raised before a next-page request and lowered again if that request fails.
	 */
	private int page = 1;
	private NavBarView navBarView;
	private SolidButton buttonStatusExchange;
	private SolidButton buttonStatusUnExchange;
	private String navTitle;
	private DisplayImageOptions displayImageOptions;
	private MallService mallService;
	private PersonCommodityAdapter adapterCommodity;
	private ArrayList<PersonCommodity> commodities = new ArrayList<PersonCommodity>();
	private boolean listLoading;
	/**
	 * Recomputed from the item count on every successful reply; it stays 0 until the first
	 * success.
	 */
	private int pageTotal;
	/**
	 * Starts at the int default of 0 until a status button is tapped, and the first query sends
	 * that value.
	 */
	private int planOrderStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_person_commodity);
		this.initialize();
		this.bindChilren();
		this.bindData();
	}

	private void initialize() {
		Intent intent = this.getIntent();
		navTitle = intent.getStringExtra("navTitle");
		sourceType = intent.getIntExtra("sourceType", 0);
		cinema = CinemaService.getCurrentCinema(this);
		mallService = new MallService(this);
		adapterCommodity = new PersonCommodityAdapter(commodities);
		displayImageOptions = ImageHelper
				.getDisplayImageOptions(R.drawable.ic_image_default);
	}

	@SuppressLint("InflateParams")
	private void bindChilren() {
		navBarView = (NavBarView) this.findViewById(R.id.navbar_view);
		buttonStatusUnExchange = (SolidButton) this.findViewById(R.id.button_status_unexchange);
		buttonStatusUnExchange.setOnClickListener(this);
		buttonStatusExchange = (SolidButton)this.findViewById(R.id.button_status_exchange);
		buttonStatusExchange.setOnClickListener(this);
		progressBarLoading = (ProgressBar) this.findViewById(R.id.progressbar_loading);
		tipNetError = this.findViewById(R.id.tip_net_error);
		tipNoData = this.findViewById(R.id.tip_no_data);
		ViewGroup headView = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.list_mall_goods_header, null);
		listCommodity = (XListView) findViewById(R.id.list_commodity);
		// The header is added before setAdapter, which older Android versions require.
		listCommodity.addHeaderView(headView);
		listCommodity.setXListViewListener(this);
		listCommodity.setPullRefreshEnable(true);
		listCommodity.setAdapter(adapterCommodity);
	}

	private void bindData() {
		navBarView.setTitle(navTitle);
		this.executeQuery(true);
	}

	@Override
	public void onRefresh() {
		// A pull during a load waits for it: that load's end also stops the refresh header.
		if (!listLoading) {
			this.executeQuery(false);
		}
	}

	@Override
	public void onLoadMore() {
		// The loading flag makes tab taps and pulls wait for the page.
		if (page != pageTotal) {
			listLoading = true;
			page++;
			this.mallService.personCommodityPaging(planOrderStatus, sourceType, cinema.Id, page, this);
		}
	}

	private void executeQuery(boolean isFresh) {
		// Resetting to 1 makes the callback clear the old items instead of appending to them.
		page = 1;
		this.beginDataLoading(isFresh);
		this.mallService.personCommodityPaging(planOrderStatus, sourceType,
				cinema.Id, page, this);
	}
	
	@Override
	public void onPersonCommodityPagingComplete(PersonCommodityPagingResult result) {
		if (result.ResultStatus) {
			// Pages hold 10 items each
			pageTotal = (int) Math.ceil(result.CommodityCount / 10.0);
			// The first page turns load-more back on and replaces the list; any later page is
			// appended.
			if (page == 1) {
				listCommodity.setLoadEnable(true);
				commodities.clear();
			}
			// On the last page load-more is turned off. With 0 items pageTotal is 0 and page 1 ≥
			// 0, so it is off straight away.
			if (page >= pageTotal) {
				listCommodity.setLoadEnable(false);
			}
			commodities.addAll(result.PersonCommodities);
			adapterCommodity.notifyDataSetChanged();
		} else {
			// A failed next page is asked for again.
			if (page > 1) {
				// For example, if page 3 fails, page returns to 2.
				page--;
			}
			T.showShort(this, result.Message);
		}
		this.endDataLoading(result.CommodityCount, result.ResultStatus);
	}
	
	private void beginDataLoading(boolean isFresh) {
		listLoading = true;
		// A fresh load hides the list behind the progress bar, while a pull refresh keeps the list
		// on screen.
		if (isFresh) {
			progressBarLoading.setVisibility(View.VISIBLE);
			listCommodity.setVisibility(View.GONE);
		}
		tipNoData.setVisibility(View.GONE);
		tipNetError.setVisibility(View.GONE);
	}

	private void endDataLoading(int dataCount, boolean resultStatus) {
		listLoading = false;
		listCommodity.stopRefresh();
		listCommodity.stopLoadMore();
		progressBarLoading.setVisibility(View.GONE);
		// Visibility depends on the total count reported by the reply, not on the number of items
		// held in commodities.
		listCommodity.setVisibility(dataCount == 0 ? View.GONE : View.VISIBLE);
		tipNetError.setVisibility(resultStatus ? View.GONE : View.VISIBLE);
		if (resultStatus) {
			// The no-data tip is only set after a success; after a failure it stays hidden as
			// beginDataLoading left it.
			tipNoData.setVisibility(dataCount == 0 ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.button_status_unexchange:
			// Taps made while a load runs are ignored completely, including the restyle.
			if (!listLoading) {
				buttonStatusUnExchange.setBackgroundResource(R.drawable.shape_button_solid_orange_default);
				buttonStatusUnExchange.setTextColor(Color.parseColor("#ffffff"));
				buttonStatusExchange.setBackgroundResource(R.drawable.shape_button_line_orange_default);
				buttonStatusExchange.setTextColor(Color.parseColor("#ff9945"));
				// The buttons are restyled on every tap, but a query runs only when the status
				// actually changes, so tapping the active tab reloads nothing.
				if (planOrderStatus != PlanOrderStatus.UnExchange) {
					planOrderStatus = PlanOrderStatus.UnExchange;
					this.executeQuery(true);
				}
			}
			break;
		case R.id.button_status_exchange:
			if(!listLoading){
				buttonStatusExchange.setBackgroundResource(R.drawable.shape_button_solid_orange_default);
				buttonStatusExchange.setTextColor(Color.parseColor("#ffffff"));
				buttonStatusUnExchange.setBackgroundResource(R.drawable.shape_button_line_orange_default);
				buttonStatusUnExchange.setTextColor(Color.parseColor("#ff9945"));
				if (planOrderStatus != PlanOrderStatus.Exchange) {
					planOrderStatus = PlanOrderStatus.Exchange;					
					this.executeQuery(true);
				}
			}
			break;
		}
	}
	
	/**
	 * Caches one row's child views. Both row layouts are read through the same ids, so each layout
	 * must contain all of them.
	 */
	static class ViewHolder {
		FontTextView textName, textTimeLong, textBuyTime, textExchangeCode, textExchangeTime;
		ImageView imageCover;
		FontTextView textBuyTimeLabel;
		LinearLayout layoutTimeLong, layoutExchangeTime;
	}
	class PersonCommodityAdapter extends BaseAdapter{
		private ViewHolder viewHolder;
		private ArrayList<PersonCommodity> cmmodities;
		public PersonCommodityAdapter(ArrayList<PersonCommodity> cmmodities){
			this.cmmodities = cmmodities;
		}
		
		@Override
		public int getCount() {
			return cmmodities.size();
		}

		@Override
		public Object getItem(int position) {
			return cmmodities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PersonCommodity commodity = cmmodities.get(position);
			if (null == convertView) {
				// A screen width above 480 picks the wider layout, and anything at or below 480
				// picks the hdpi layout.
				int layoutId = DisplayMetricsUtils.getWidth() > 480f ? R.layout.list_person_commodity_item : R.layout.list_person_commodity_item_hdpi;
				convertView = LayoutInflater.from(PersonCommodityActivity.this).inflate(layoutId, null);
				viewHolder = new ViewHolder();
				viewHolder.imageCover = (ImageView)convertView.findViewById(R.id.image_commodity_cover);
				viewHolder.textName = (FontTextView)convertView.findViewById(R.id.text_commodity_name);
				viewHolder.textTimeLong = (FontTextView)convertView.findViewById(R.id.text_commodity_time_long);
				viewHolder.textBuyTime = (FontTextView)convertView.findViewById(R.id.text_commodity_buy_time);
				viewHolder.textBuyTimeLabel = (FontTextView)convertView.findViewById(R.id.text_commodity_buy_time_label);
				viewHolder.textExchangeCode = (FontTextView)convertView.findViewById(R.id.text_commodity_exchange_code);
				viewHolder.textExchangeTime = (FontTextView)convertView.findViewById(R.id.text_commodity_exchange_time);
				viewHolder.layoutTimeLong = (LinearLayout) convertView.findViewById(R.id.layout_commodity_time_long);
				viewHolder.layoutExchangeTime = (LinearLayout) convertView.findViewById(R.id.layout_commodity_exchange_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			ImageLoader.getInstance().displayImage(commodity.ImagePath, viewHolder.imageCover, displayImageOptions);
			viewHolder.textName.setText(commodity.Name);
			viewHolder.textTimeLong.setText(commodity.TimeLong);
			viewHolder.textBuyTime.setText(commodity.BuyTime);
			// The buy-time label is replaced with a fixed prize label only for prize items on the
			// wider layout.
			if (DisplayMetricsUtils.getWidth() > 480f && sourceType == PlanOrderSourceType.ActivityPrize) {
				viewHolder.textBuyTimeLabel.setText("中奖时间：");
			}
			// Status 0 shows the duration and exchange code, and status 1 shows the exchange time
			// instead. Setting both visibilities overrides whatever a recycled row showed before.
			if(commodity.Status == 0){
				viewHolder.layoutTimeLong.setVisibility(View.VISIBLE);
				viewHolder.layoutExchangeTime.setVisibility(View.GONE);
				viewHolder.textExchangeCode.setText(commodity.ExchangeCode);
			}
			else if(commodity.Status == 1){
				viewHolder.layoutTimeLong.setVisibility(View.GONE);
				viewHolder.layoutExchangeTime.setVisibility(View.VISIBLE);
				viewHolder.textExchangeTime.setText(commodity.ExchangeTime);
			}
			return convertView;
		}
	}
}
