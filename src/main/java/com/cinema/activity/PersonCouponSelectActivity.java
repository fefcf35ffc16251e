/*
 * Lets the person pick one of their coupons for an order and hands it back to the activity that
 * started this one. The orderId from the intent and the kind chosen on a two-tab SlideTabMenu go
 * to MallService.personCouponPagingForOrder. Tab index 0 sends kind 1 and index 1 sends kind 2.
 * Replies arrive in onPersonCouponPagingComplete, which drops any reply whose kind or page no
 * longer matches and otherwise fills the coupons list shared with the adapter. Each row's use
 * button carries its coupon in its tag. onClick returns that coupon's id, name and price with the
 * current kind, then finishes.
 */
package com.cinema.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import com.cinema.entity.PersonCoupon;
import com.cinema.services.MallService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.DisplayMetricsUtils;
import com.utils.ImageHelper;
import com.utils.T;
import com.view.SlideTabMenu;
import com.widget.controls.FontTextView;
import com.widget.controls.SolidButton;
import com.xlistview.XListView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 我的卡券选择
 * 
 */
public class PersonCouponSelectActivity extends BaseActivity implements XListView.IXListViewListener,
    SlideTabMenu.OnSlideTabMenuClickListener, MallService.OnPersonCouponPagingListener, View.OnClickListener {

  private SlideTabMenu slideCouponKindType;
  private XListView listCoupon;
  private PersonCouponAdapter adapterCoupon;
  private ProgressBar progressBarLoading;
  private View tipNoData, tipNetError;
  private DisplayImageOptions displayImageOptions;

  /**
   * Starts at 0 to match couponKindType 1, so tapping the first tab at start triggers no second
   * query.
   */
  private int lastIndex;
  private MallService mallService;
  private int page = 1, pageTotal, couponKindType = 1;
  private String orderId;

  private ArrayList<String> slideCouponKindTypeContent = new ArrayList<String>(Arrays.asList(
      "抵值卷", "团购卷"));
  private ArrayList<PersonCoupon> coupons = new ArrayList<PersonCoupon>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.setContentView(R.layout.activity_person_coupon_select);

    initialize();
    bindChilren();
    bindData();
  }

  private void initialize() {
    this.orderId = this.getIntent().getStringExtra("orderId");

    this.mallService = new MallService(this);
     this.adapterCoupon = new PersonCouponAdapter(this.coupons);
    this.displayImageOptions=ImageHelper.getDisplayImageOptions(R.drawable.ic_image_default);
  }

  @SuppressLint("InflateParams")
  private void bindChilren() {
    this.slideCouponKindType = (SlideTabMenu) findViewById(R.id.slide_coupon_kind_type);
    this.slideCouponKindType.setOnSlideTabMenuClickListener(this);
    // The menu has two tabs, so each takes half the screen width.
    float slideItemWidth = ((float) DisplayMetricsUtils.getWidth()) / 2;
    this.slideCouponKindType.setRadioBtnWidth(slideItemWidth, 0);
    this.slideCouponKindType.initRadioButton(this, this.slideCouponKindTypeContent);

    this.progressBarLoading = (ProgressBar) findViewById(R.id.progressbar_loading);
    this.tipNetError = findViewById(R.id.tip_net_error);
    this.tipNoData = findViewById(R.id.tip_no_data);

    ViewGroup headView =
        (ViewGroup) LayoutInflater.from(this).inflate(R.layout.list_mall_goods_header, null);
    this.listCoupon = (XListView) findViewById(R.id.list_coupon);
    this.listCoupon.addHeaderView(headView);
    this.listCoupon.setXListViewListener(this);
    this.listCoupon.setPullRefreshEnable(true);
    this.listCoupon.setAdapter(this.adapterCoupon);
  }

  private void bindData() {
    this.executeQuery(true);
  }

  /**
   * Always restarts at page 1. No loading flag is kept here: replies overtaken by a later query
   * are filtered out by the kind and page check in the reply handler.
   */
  private void executeQuery(boolean isFresh) {
    this.page = 1;
    this.beginDataLoading(isFresh);
    this.mallService.personCouponPagingForOrder(page, this.couponKindType, this.orderId, this);
  }

  private void beginDataLoading(boolean isFresh) {
    if (isFresh) {
      this.progressBarLoading.setVisibility(View.VISIBLE);
      this.listCoupon.setVisibility(View.GONE);
    }
    this.tipNoData.setVisibility(View.GONE);
    this.tipNetError.setVisibility(View.GONE);
  }

  private void endDataLoading(int dataCount, boolean resultStatus) {
    this.listCoupon.stopRefresh();
    this.listCoupon.stopLoadMore();
    this.progressBarLoading.setVisibility(View.GONE);
    // dataCount is the reply's total count, not the rows shown. Zero hides the list, and only a
    // successful reply shows the no-data tip.
    this.listCoupon.setVisibility(dataCount == 0 ? View.GONE : View.VISIBLE);
    this.tipNetError.setVisibility(resultStatus ? View.GONE : View.VISIBLE);
    if (resultStatus) {
      this.tipNoData.setVisibility(dataCount == 0 ? View.VISIBLE : View.GONE);
    }
  }

  @Override
  public void onSlideTabMenuClick(int index) {
    if (this.lastIndex != index) {
      this.lastIndex = index;
      this.page = 1;
      // Rows are cleared before the new request. beginDataLoading(true) hides the list until the
      // reply comes back.
      this.coupons.clear();

      // An index other than 0 or 1 keeps the previous kind but still queries again.
      if (index == 0) {
          this.couponKindType=1;
      } else if (index == 1) {
    	  this.couponKindType=2;
      }

      this.executeQuery(true);
    }

  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    switch (id) {
      case R.id.button_coupon_use:
        // The coupon was set as this button's tag when its row was last bound.
        PersonCoupon coupon = (PersonCoupon) view.getTag();
        Intent intent = new Intent();
        intent.putExtra("couponId", coupon.Id);
        intent.putExtra("couponName", coupon.Name);
        // The kind comes from the selected tab, not from the coupon.
        intent.putExtra("couponKindType", this.couponKindType);
        intent.putExtra("price", coupon.Price);
        // Sends RESULT_OK with these extras to the activity that started this one for a result.
        setResult(Activity.RESULT_OK, intent);
        finish();
        break;
      default:
        break;
    }
  }

  @Override
  public void onPersonCouponPagingComplete(PersonCouponPagingResult result) {
    // A reply for another tab or page than the one now asked for (the tab changed or the list was
    // pulled while it was pending) is dropped.
    if (result.CouponKindType != this.couponKindType || result.Page != this.page) {
      return;
    }
    if (result.ResultStatus) {
      // Example: CouponCount 23 gives ceil(2.3) = 3 pages. Page 3 then disables load-more, and a
      // count of 0 disables it at page 1.
      this.pageTotal = (int) Math.ceil(result.CouponCount / 10D);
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
      // A failed next page is asked for again.
      if (this.page > 1) {
        this.page -= 1;
      }
      T.showShort(this, result.Message);
    }
    this.endDataLoading(result.CouponCount, result.ResultStatus);
  }

  @Override
  public void onRefresh() {
    // A pull restarts at page 1. A next-page reply still pending then fails the page check and is
    // dropped.
    this.executeQuery(false);
  }

  @Override
  public void onLoadMore() {
    // Nothing marks a request as pending here. The page advances before the call, so the reply's
    // Page matches this.page when it returns.
    if (this.page != this.pageTotal) {
      this.page += 1;
      this.mallService.personCouponPagingForOrder(this.page, this.couponKindType, this.orderId, this);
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
      if (convertView == null) {
        convertView =
            LayoutInflater.from(PersonCouponSelectActivity.this).inflate(
                R.layout.list_person_coupon_select_item, null);

        this.viewHolder = new ViewHolder();
        this.viewHolder.imageCover =
            (ImageView) convertView.findViewById(R.id.image_coupon_cover);
        this.viewHolder.textName = (FontTextView) convertView.findViewById(R.id.text_coupon_name);
        this.viewHolder.textTimeLong =
            (FontTextView) convertView.findViewById(R.id.text_coupon_time_long);
        this.viewHolder.textPrice = (FontTextView) convertView.findViewById(R.id.text_coupon_price);
         this.viewHolder.layoutTimeLong = (LinearLayout)convertView.findViewById(R.id.layout_coupon_time_long);
        this.viewHolder.buttonUse =
            (SolidButton) convertView.findViewById(R.id.button_coupon_use);
        // The listener is set once per inflated row. The coupon it returns comes from the tag,
        // which is refreshed on every bind.
        this.viewHolder.buttonUse.setOnClickListener(PersonCouponSelectActivity.this);

        convertView.setTag(viewHolder);

      } else {
        this.viewHolder = (ViewHolder) convertView.getTag();
      }
     // 显示图片
      ImageLoader.getInstance().displayImage(coupon.ImagePath, this.viewHolder.imageCover,
    		  PersonCouponSelectActivity.this.displayImageOptions);
      this.viewHolder.textName.setText(coupon.Name);
      this.viewHolder.textTimeLong.setText(coupon.TimeLong);
      this.viewHolder.textPrice.setText(String.valueOf(coupon.Price));

      // Recycled rows change position, so the tag is reset on each bind. Otherwise the button
      // would return the coupon of an earlier position.
      this.viewHolder.buttonUse.setTag(coupon);

      return convertView;
    }

  }

  static class ViewHolder {
    ImageView imageCover;
    FontTextView textName, textTimeLong;
    FontTextView textPrice;
     LinearLayout layoutTimeLong;
    SolidButton buttonUse;
  }

}
