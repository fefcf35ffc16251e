/*
 * Binds credit-mall goods to rows with a scaled image, name, price and buy button, and forwards
 * buy taps to an optional OnBtnBuyClickListener as a row position. The constructor derives one
 * image height from the screen width, and each newly inflated row gets that height. Images load
 * through AsyncImageLoader only when an item has a MinPath. The context passed in must be a
 * MainActivity, because the constructor casts it to read display metrics.
 */
package com.cinema.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cinema.activity.MainActivity;
import com.cinema.activity.R;
import com.cinema.model.CreditCommodityModel;
import com.evnodor.AsyncImageLoader;
import com.evnodor.BitmapLoadCallback;
import com.utils.DisplayMetricsUtils;
import com.utils.StringUtil;

import java.util.List;

public class MallGoodsAdpter extends BaseAdapter {
	private Context context;
	private ViewHolder viewHolder;
	private List<CreditCommodityModel.CreditGoods> mList;
	private String httpDomain;
	private AsyncImageLoader imageLoader;
	private int imageViewHeight;
	public MallGoodsAdpter(Context context, List<CreditCommodityModel.CreditGoods> list) {
		super();
		this.context = context;
		this.mList = list;
		httpDomain = "http://cinema.example:2333/";
		imageLoader = new AsyncImageLoader();
		// A context of any other type throws ClassCastException here.
		MainActivity activity = (MainActivity) context;
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		// The pixel width is converted to dp, 36 dp are subtracted, and the result is converted
		// back to pixels. The height is a third of that width under integer division, so a
		// converted width of 1000 pixels gives a height of 333.
		int rx = (int) DisplayMetricsUtils.px2dp(width) - 36;
		int imgViewWidth = (int) DisplayMetricsUtils.dp2px(rx);
		imageViewHeight = imgViewWidth * 1 / 3;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CreditCommodityModel.CreditGoods goods = mList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mall_goods_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mall_goods_img = (ImageView) convertView.findViewById(R.id.mall_goods_img);
			// The height is forced only when a row is inflated; recycled rows keep the layout
			// params set here.
			ViewGroup.LayoutParams itemParams = viewHolder.mall_goods_img.getLayoutParams();
			itemParams.height = imageViewHeight;
			viewHolder.mall_goods_img.setLayoutParams(itemParams);
			viewHolder.mall_goods_name = (TextView) convertView.findViewById(R.id.mall_goods_name);
			viewHolder.mall_goods_integral = (TextView) convertView.findViewById(R.id.mall_goods_integral);
			viewHolder.mall_goods_btn = (Button) convertView.findViewById(R.id.mall_goods_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Recycled rows must report the position they currently show
		viewHolder.mall_goods_btn.setTag(position);
		viewHolder.mall_goods_name.setText(goods.Name);
		viewHolder.mall_goods_integral.setText(String.valueOf(goods.Price));
		if (!StringUtil.isNullOrEmpty(goods.MinPath)) {
			// The callback sets the bitmap only when one was obtained, so a failed load leaves the
			// ImageView as it was.
			imageLoader.loadBitmap(viewHolder.mall_goods_img, goods.MinPath, new BitmapLoadCallback() {
				@Override
				public void onObtainBitmap(Bitmap bitmap, ImageView imageView, String imageUrl) {
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
		viewHolder.mall_goods_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, taps do nothing. Otherwise the position stored in the
				// button's tag is parsed back to an int, kept in index, and passed on.
				if (onBtnBuyClickListener!=null)
				{
					index = Integer.valueOf(v.getTag().toString());
					onBtnBuyClickListener.onBtnBuyClick(index);
				}				
			}
		});
		return convertView;
	}
	
	/**
	 * Position of the most recent buy tap that reached a listener.
	 */
	private int index;
	public interface OnBtnBuyClickListener
	{
		void onBtnBuyClick(int position);
	}
	
	private OnBtnBuyClickListener onBtnBuyClickListener;
	public void setOnBtnBuyClickListener(OnBtnBuyClickListener onBtnBuyClickListener) 
	{
		this.onBtnBuyClickListener = onBtnBuyClickListener;
	}


	static class ViewHolder {
		ImageView mall_goods_img;
		TextView mall_goods_name;
		TextView mall_goods_integral;
		Button mall_goods_btn;
	}
}
