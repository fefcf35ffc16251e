/*
 * Shows coupons as rows with an icon, name, price, expiry date and an optional use button. The
 * constructor fixes two settings for the whole list: canUsed decides whether the use button shows,
 * and couponType picks the icon. getView stores each row's position as the button's tag. The click
 * handler reads that tag back and passes it to the listener registered through
 * setOnBtnUseClickListener.
 */
package com.cinema.adpter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cinema.activity.R;
import com.cinema.model.CouponModel;
import com.evnodor.AsyncImageLoader;
import com.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CouponAdapter extends BaseAdapter {
	private int index = 0;
	private List<CouponModel> infoList = new ArrayList<CouponModel>();
	private AsyncImageLoader imageLoader;
	private ViewHolder viewHolder;
	private Activity context;
	private OnBtnUseClickListener onBtnUseClickListener;
	/**
	 * A single flag decides for every row whether the use button is shown; it is unboxed in
	 * getView, so it must not be null.
	 */
	private Boolean canUsed ;
	/**
	 * 0 selects the groupon icon and any other value selects the cash icon, for all rows alike.
	 */
	private int couponType;

	/**
	 * 
	 * @param context
	 *            ：包含此Adapter的Activity对象
	 * @param couponList
	 *            ：优惠券列表信息
	 */
	public CouponAdapter(Activity context,
			List<CouponModel> couponList,Boolean canUsed,int couponType) {
		this.context = context;
		this.infoList = couponList;
		this.canUsed = canUsed;
		this.couponType = couponType;
		this.imageLoader = new AsyncImageLoader();
	}

	public int getCount() {
		return infoList.size();
	}

	public Object getItem(int arg0) {

		return infoList.get(arg0);
	}

	/**
	 * 声明查看券使用界面按钮使用事件接口
	 */
	public interface OnBtnUseClickListener {
		void onBtnUseClick(int position);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		CouponModel coupon = infoList.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.coupon_listview_item, null);

			viewHolder = new ViewHolder();
			viewHolder.coupon_item_icon = (ImageView) convertView
					.findViewById(R.id.coupon_item_icon);
			viewHolder.coupon_item_name = (TextView) convertView
					.findViewById(R.id.coupon_item_name);
			viewHolder.coupon_item_validity = (TextView) convertView
					.findViewById(R.id.coupon_item_validity);
			viewHolder.coupon_item_price = (TextView) convertView
					.findViewById(R.id.coupon_item_price);
			viewHolder.coupon_item_use = (TextView) convertView
					.findViewById(R.id.coupon_item_use);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.coupon_item_name.setText(coupon.Name);
		viewHolder.coupon_item_price.setText(String.valueOf(coupon.Price));
	
		// ExpireTime is formatted by DateUtils into the yyyy-MM-dd pattern.
		viewHolder.coupon_item_validity.setText(DateUtils
				.getDateFromJson(coupon.ExpireTime,"yyyy-MM-dd"));

		//传入canUsed表示是否是可以使用的优惠券列表
		if(canUsed){
			viewHolder.coupon_item_use.setVisibility(View.VISIBLE);
			// The position is stored as a string tag so the click handler can tell which row was
			// tapped; for example, the third row carries "2" and triggers onBtnUseClick(2).
			viewHolder.coupon_item_use.setTag(String.valueOf(position));
		}else{
			viewHolder.coupon_item_use.setVisibility(View.GONE);
		}
		
		//左图根据券类型而变
		if(couponType == 0 ){
			viewHolder.coupon_item_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_coupon_groupon));
		}else{
			viewHolder.coupon_item_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_coupon__cash));
		}
		
		

		// 使用按钮触发使用事件
		viewHolder.coupon_item_use.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if (onBtnUseClickListener != null) {

					// The tag is parsed back to an int; the index field is overwritten on every
					// click.
					index = Integer.valueOf(arg0.getTag().toString());

					onBtnUseClickListener.onBtnUseClick(index);
				}
			}
		});

		return convertView;
	}

	static class ViewHolder {

		ImageView coupon_item_icon;
		TextView coupon_item_name;
		TextView coupon_item_validity;
		TextView coupon_item_price;
		TextView coupon_item_use;
	}

	/**
	 * 使用优惠券按钮监听
	 * 
	 * @param onBtnUseClickListener
	 */
	public void setOnBtnUseClickListener(
			OnBtnUseClickListener onBtnUseClickListener) {
		// The listener field is read when the button is clicked, not when the row is bound, so it
		// can be set after the rows are shown.
		this.onBtnUseClickListener = onBtnUseClickListener;
	}
}
