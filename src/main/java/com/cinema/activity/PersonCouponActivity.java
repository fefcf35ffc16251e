/*
 * Lists the person's coupons of one kind and splits them by two status tabs, where pageTotal
 * assumes ten coupons per page. onCreate reads the title and kind from the intent. The first query
 * then runs with planOrderStatus still at its int default of zero. Tapping either SolidButton
 * restyles both buttons and, if the status changed, queries again. Each request goes through
 * MallService, and its reply lands in onPersonCouponPagingComplete. That callback fills the
 * coupons list shared with the adapter and ends the loading state. Tab taps and pulls do nothing
 * while listLoading is set.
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

import com.app.results.PersonCouponPagingResult;
import com.base.BaseActivity;
import com.cinema.entity.Cinema;
import com.cinema.entity.PersonCoupon;
import com.cinema.enums.PlanOrderStatus;
import com.cinema.services.CinemaService;
import com.cinema.services.MallService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.ImageHelper;
import com.utils.T;
import com.view.NavBarView;
import com.widget.controls.FontTextView;
import com.widget.controls.SolidButton;
import com.xlistview.XListView;

import java.util.ArrayList;

/**
 * 我的卡券
 * 
 */
public class PersonCouponActivity extends BaseActivity implements XListView.IXListViewListener,
    MallService.OnPersonCouponPagingListener, View.OnClickListener {

  private NavBarView navBarView;
  private SolidButton buttonStatusUnExchange, buttonStatusExchange;
  private XListView listCoupon;
  /**
   * Holds the same coupons list object as the activity, so rows changed in the reply handler
   * appear after notifyDataSetChanged.
   */
  private PersonCouponAdapter adapterCoupon;
  private ProgressBar progressBarLoading;
  private View tipNoData, tipNetError;
  private DisplayImageOptions displayImageOptions;

  /**
   * Set by beginDataLoading and onLoadMore, cleared by endDataLoading. While it is true, onClick
   * ignores taps on both status buttons and onRefresh starts no query.
   */
  private boolean listLoading;
  private Cinema cinema;
  private MallService mallService;
  /**
   * page is the 1-based page last asked for. pageTotal comes from the last successful reply and
   * stays zero before one arrives.
   */
  private int page = 1, pageTotal;
  private String navTitle;
  /**
   * couponKindType is sent as a string on every request. planOrderStatus keeps its int default
   * until a tab is tapped.
   */
  private int couponKindType, planOrderStatus;

  /**
   * Cleared only when a successful page-one reply arrives, not when a query starts.
   */
  private ArrayList<PersonCoupon> coupons = new ArrayList<PersonCoupon>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.setContentView(R.layout.activity_person_coupon);

    // Order matters: initialize creates the adapter that bindChilren attaches, and bindData needs
    // the views that bindChilren finds.
    initialize();
    bindChilren();
    bindData();
  }

  private void initialize() {
    Intent intent = getIntent();
    this.navTitle = intent.getStringExtra("navTitle");
    // Falls back to kind 1 when the extra is absent.
    this.couponKindType = intent.getIntExtra("couponKindType", 1);

    this.cinema = CinemaService.getCurrentCinema(this); 
    this.mallService = new MallService(this);
	this.adapterCoupon = new PersonCouponAdapter(coupons);
    this.displayImageOptions=ImageHelper.getDisplayImageOptions(R.drawable.ic_image_default);
  }

  @SuppressLint("InflateParams")
  private void bindChilren() {
    this.navBarView = (NavBarView) findViewById(R.id.navbar_view);
    this.buttonStatusUnExchange=(SolidButton)findViewById(R.id.button_status_unexchange);
    this.buttonStatusUnExchange.setOnClickListener(this);
    this.buttonStatusExchange=(SolidButton)findViewById(R.id.button_status_exchange);
	this.buttonStatusExchange.setOnClickListener(this);
    this.progressBarLoading = (ProgressBar) findViewById(R.id.progressbar_loading);
    this.tipNetError = findViewById(R.id.tip_net_error);
    this.tipNoData = findViewById(R.id.tip_no_data);

    ViewGroup headView =
        (ViewGroup) LayoutInflater.from(this).inflate(R.layout.list_mall_goods_header, null);
    this.listCoupon = (XListView) findViewById(R.id.list_coupon);
    // The header is added before setAdapter, because on older Android versions ListView rejects
    // headers added after an adapter is set.
    this.listCoupon.addHeaderView(headView);
    this.listCoupon.setXListViewListener(this);
    this.listCoupon.setPullRefreshEnable(true);
    this.listCoupon.setAdapter(this.adapterCoupon);
  }

  private void bindData() {
    this.navBarView.setTitle(navTitle);
    this.executeQuery(true);
  }

  /**
   * Every new query restarts at page 1. With isFresh true (first load, tab change) the list is
   * swapped for the progress bar; with false (pull refresh) the rows stay visible under the
   * refresh header.
   */
  private void executeQuery(boolean isFresh) {
    this.page = 1;
    this.beginDataLoading(isFresh);
    this.mallService.personCouponPaging(this.planOrderStatus,String.valueOf(couponKindType), page, this);
  }

  private void beginDataLoading(boolean isFresh) {
    this.listLoading = true;
    if (isFresh) {
      this.progressBarLoading.setVisibility(View.VISIBLE);
      this.listCoupon.setVisibility(View.GONE);
    }
    this.tipNoData.setVisibility(View.GONE);
    this.tipNetError.setVisibility(View.GONE);
  }

  /**
   * dataCount is the reply's total coupon count, not the number of rows added. Zero hides the list
   * and, on success, shows the no-data tip. On failure only the net-error tip is shown.
   */
  private void endDataLoading(int dataCount, boolean resultStatus) {
    this.listLoading = false;
    this.listCoupon.stopRefresh();
    this.listCoupon.stopLoadMore();
    this.progressBarLoading.setVisibility(View.GONE);
    this.listCoupon.setVisibility(dataCount == 0 ? View.GONE : View.VISIBLE);
    this.tipNetError.setVisibility(resultStatus ? View.GONE : View.VISIBLE);
    if (resultStatus) {
      this.tipNoData.setVisibility(dataCount == 0 ? View.VISIBLE : View.GONE);
    }
  }

	@Override
	public void onClick(View view) {
		
		 // A tapped tab is restyled even when it is already selected, but a query runs only when
		 // the status changes. Taps during a load are ignored whole, so the highlighted tab and
		 // planOrderStatus match the pending request.
		 int id = view.getId();
		 switch (id) {
		 case R.id.button_status_unexchange:
			 if(!this.listLoading)
			 {
				 this.buttonStatusUnExchange.setBackgroundResource(R.drawable.shape_button_solid_orange_default);
				 this.buttonStatusUnExchange.setTextColor(Color.parseColor("#ffffff"));
				 
				 this.buttonStatusExchange.setBackgroundResource(R.drawable.shape_button_line_orange_default);
				 this.buttonStatusExchange.setTextColor(Color.parseColor("#ff9945"));
				 
				 if(this.planOrderStatus!=PlanOrderStatus.UnExchange)
				 {	 
				   this.planOrderStatus=PlanOrderStatus.UnExchange;
			       this.executeQuery(true);
				 }
			 }
			 break;
	     case R.id.button_status_exchange:
	    	 if(!this.listLoading)
			 {
				 this.buttonStatusExchange.setBackgroundResource(R.drawable.shape_button_solid_orange_default);
				 this.buttonStatusExchange.setTextColor(Color.parseColor("#ffffff"));
				 
				 this.buttonStatusUnExchange.setBackgroundResource(R.drawable.shape_button_line_orange_default);
				 this.buttonStatusUnExchange.setTextColor(Color.parseColor("#ff9945"));
				 
				 if(this.planOrderStatus!=PlanOrderStatus.Exchange)
				 {	 
				   this.planOrderStatus=PlanOrderStatus.Exchange;
			       this.executeQuery(true);
				 }
			 }
	    	 break;
		 
		 }
		
	}
  
  @Override
  public void onPersonCouponPagingComplete(PersonCouponPagingResult result) {
    if (result.ResultStatus) {
      // Example: CouponCount 23 gives ceil(2.3) = 3 pages, and 20 gives 2. A count of 0 gives 0,
      // so page 1 >= 0 turns load-more off.
      this.pageTotal = (int) Math.ceil(result.CouponCount / 10D);
      // A page-one reply replaces the rows and turns load-more back on, since a previous status
      // may have reached its last page and disabled it.
      if (this.page == 1) {
        this.listCoupon.setLoadEnable(true);
        this.coupons.clear();
      }
      if (this.page >= this.pageTotal) {
        this.listCoupon.setLoadEnable(false);
      }
      this.coupons.addAll(result.PersonCoupons);
      this.adapterCoupon.notifyDataSetChanged();
    } else {
      // On failure the list keeps its previous rows, and a failed next page is asked for again.
      if (this.page > 1) {
        this.page -= 1;
      }
      T.showShort(this, result.Message);
    }
    this.endDataLoading(result.CouponCount, result.ResultStatus);
  }
  

  @Override
  public void onRefresh() {
    // A pull during a load waits for it: that load's end also stops the refresh header.
    if (!this.listLoading) {
      // Passes false so the current rows stay on screen during the pull.
      this.executeQuery(false);
    }

  }

  @Override
  public void onLoadMore() {
    // Requests the next page only while more pages remain. Unlike executeQuery, this shows no
    // progress bar; it only sets the loading flag, so tab taps and pulls wait for the page.
    if (this.page != this.pageTotal) {
      this.listLoading = true;
      // The page advances before the request, so the reply handler sees the page it asked for and
      // can step it back on failure.
      this.page += 1;
      this.mallService.personCouponPaging(this.planOrderStatus,String.valueOf(couponKindType), page, this);
    }
  }

  class PersonCouponAdapter extends BaseAdapter {

    private ViewHolder viewHolder;
    private ArrayList<PersonCoupon> coupons;

    public PersonCouponAdapter(ArrayList<PersonCoupon> coupons) {
      this.coupons = coupons;
    }

    @Override
    public int getCount() {
      return this.coupons.size();
    }

    @Override
    public Object getItem(int position) {
      return this.coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      
      PersonCoupon coupon = this.coupons.get(position);
      // Rows are inflated once and then reused. The ViewHolder kept in the row's tag saves
      // repeating the findViewById lookups on each bind, and the viewHolder field only holds the
      // row being bound now.
      if (convertView == null) {
        convertView =
            LayoutInflater.from(PersonCouponActivity.this).inflate(
                R.layout.list_person_coupon_item, null);

        this.viewHolder = new ViewHolder();
        this.viewHolder.imageCover =
            (ImageView) convertView.findViewById(R.id.image_coupon_cover);
        this.viewHolder.textName = (FontTextView) convertView.findViewById(R.id.text_coupon_name);
        this.viewHolder.textTimeLong =
            (FontTextView) convertView.findViewById(R.id.text_coupon_time_long);
        this.viewHolder.textPrice = (FontTextView) convertView.findViewById(R.id.text_coupon_price);
         this.viewHolder.textExchangeTime=(FontTextView)convertView.findViewById(R.id.text_coupon_exchange_time);
         this.viewHolder.layoutTimeLong = (LinearLayout)convertView.findViewById(R.id.layout_coupon_time_long);
         this.viewHolder.layoutExchangeTime = (LinearLayout)convertView.findViewById(R.id.layout_coupon_exchange_time);
        
        convertView.setTag(viewHolder);

      } else {
        this.viewHolder = (ViewHolder) convertView.getTag();
      }
     
      // 显示图片
      ImageLoader.getInstance().displayImage(coupon.ImagePath, this.viewHolder.imageCover,
    		  PersonCouponActivity.this.displayImageOptions);
      
      // 用于显示
      this.viewHolder.textName.setText(coupon.Name);
      this.viewHolder.textTimeLong.setText(coupon.TimeLong);
      this.viewHolder.textPrice.setText(String.valueOf(coupon.Price));
      // Status 0 shows layoutTimeLong and hides the exchange-time row. Status 1 does the reverse
      // and fills in ExchangeTime.
      if(coupon.Status==0)
      {
    	  this.viewHolder.layoutTimeLong.setVisibility(View.VISIBLE);
    	  this.viewHolder.layoutExchangeTime.setVisibility(View.GONE);
      }
      else if(coupon.Status==1)
      {
    	  this.viewHolder.layoutTimeLong.setVisibility(View.GONE);
    	  this.viewHolder.layoutExchangeTime.setVisibility(View.VISIBLE);
    	  this.viewHolder.textExchangeTime.setText(coupon.ExchangeTime);
      }

      return convertView;
    }

  }
  
  /**
   * Child views looked up once per inflated row and reused on each later bind of that row.
   */
  static class ViewHolder {
    ImageView imageCover;
    FontTextView textName, textTimeLong,textExchangeTime;
    FontTextView textPrice;
    LinearLayout layoutTimeLong, layoutExchangeTime;
  }


}
