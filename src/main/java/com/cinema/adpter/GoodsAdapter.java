/*
 * Binds GoodsModel entries to rows showing name, price, a date line, an optional icon and an
 * optional points value. Two constructor flags decide how every row is drawn: goodsStatus chooses
 * between an expiry date and a redemption time, and goodsType decides whether the points area
 * appears. Each row's holder is kept as the row view's tag for reuse.
 */
package com.cinema.adpter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cinema.activity.R;
import com.cinema.model.GoodsModel;
import com.evnodor.AsyncImageLoader;
import com.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi") public class GoodsAdapter extends BaseAdapter {
	private Activity context;
	private ViewHolder viewHolder;
	private List<GoodsModel> infoList = new ArrayList<GoodsModel>();

	/**
	 * Zero makes rows show the expiry date; any other value shows the redemption time.
	 */
	private int goodsStatus;
	private AsyncImageLoader imageLoader;
	/**
	 * Zero hides the points area in every row; any other value shows it.
	 */
	private int goodsType;

	public GoodsAdapter(Activity context, List<GoodsModel> list,int goodsStatus,int goodsType) {
		super();
		this.context = context;
		this.infoList = list;
		this.goodsStatus=goodsStatus;
		this.goodsType=goodsType;
		imageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		return infoList.size();
	}

	@Override
	public Object getItem(int position) {
		return infoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsModel model = infoList.get(position);
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.goods_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.goods_integral_layout = (LinearLayout) convertView.findViewById(R.id.goods_integral_layout);
			viewHolder.goods_item_icon = (ImageView) convertView.findViewById(R.id.goods_item_icon);
			viewHolder.goods_item_name = (TextView) convertView.findViewById(R.id.goods_item_name);
			viewHolder.goods_item_datetext = (TextView) convertView.findViewById(R.id.goods_item_datetext);
			viewHolder.goods_item_validity = (TextView) convertView.findViewById(R.id.goods_item_validity);
			viewHolder.goods_item_price = (TextView) convertView.findViewById(R.id.goods_item_price);
			viewHolder.goods_item_integral = (TextView) convertView.findViewById(R.id.goods_item_integral);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.goods_item_name.setText(model.Name);
		viewHolder.goods_item_price.setText(String.valueOf(model.Price));
		// With goodsStatus 0 the label reads "valid until" and the date comes from ExpireTime;
		// otherwise it reads "redeemed at" and uses ConsumeTime. Both dates pass through
		// DateUtils.getDateFromJson with the pattern yyyy-MM-dd.
		if (goodsStatus == 0){
			viewHolder.goods_item_datetext.setText("有效日期：至");
			viewHolder.goods_item_validity.setText(DateUtils.getDateFromJson(model.ExpireTime, "yyyy-MM-dd"));
		} else{
			viewHolder.goods_item_datetext.setText("兑换时间：");
			viewHolder.goods_item_validity.setText(DateUtils.getDateFromJson(model.ConsumeTime, "yyyy-MM-dd"));
		}
			
		// Each visibility below is set in both branches, so a recycled row cannot keep the icon or
		// points area from the item it showed before; only Type 2 shows the icon.
		if (model.Type == 2){
			viewHolder.goods_item_icon.setVisibility(View.VISIBLE);
		} else
			viewHolder.goods_item_icon.setVisibility(View.GONE);
		
		if (goodsType != 0){
			viewHolder.goods_integral_layout.setVisibility(View.VISIBLE);
			// Integral is shown as its decimal string, and only while the points area is visible.
			viewHolder.goods_item_integral.setText(String.valueOf(model.Integral));
		}else{
			viewHolder.goods_integral_layout.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView goods_item_name;
		ImageView goods_item_icon;
		TextView goods_item_datetext;
		TextView goods_item_validity;
		TextView goods_item_price ;
		TextView goods_item_integral ;
		LinearLayout goods_integral_layout;
	}
}
