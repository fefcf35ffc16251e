/*
 * Binds a list of ActivityModel items to rows showing a name, an ended or ongoing status badge and
 * a cover image. getView inflates a row only when no recycled view is given and keeps its views in
 * a ViewHolder stored as the view's tag, so a recycled row is only rebound. Covers load
 * asynchronously through AsyncImageLoader, and rows without a cover path get a default image.
 */
package com.cinema.adpter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cinema.activity.R;
import com.cinema.model.ActivityModel;
import com.evnodor.AsyncImageLoader;
import com.evnodor.BitmapLoadCallback;
import com.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityAdapter extends BaseAdapter {
	List<ActivityModel> activityList = new ArrayList<ActivityModel>();
	private Activity context;
	private AsyncImageLoader imageLoader;
	/**
	 * Refers to the row bound most recently; every getView call reassigns it, so it is valid only
	 * inside that call.
	 */
	private ViewHolder viewHolder;

	public ActivityAdapter(Activity context,
			List<ActivityModel> activityList) {
		this.context = context;
		// The caller's list is kept by reference, so changes the caller makes show after
		// notifyDataSetChanged.
		this.activityList = activityList;
		imageLoader= new AsyncImageLoader();
	}

	public int getCount() {

		return activityList.size();
	}

	public Object getItem(int arg0) {

		return activityList.get(arg0);
	}

	public long getItemId(int arg0) {

		return arg0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ActivityModel activity = activityList.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_listview_item, null);

			viewHolder = new ViewHolder();
			viewHolder.activity_item_img = (ImageView) convertView
					.findViewById(R.id.activity_item_img);
			
			viewHolder.activity_item_status = (ImageView) convertView
					.findViewById(R.id.activity_item_status);
			
			viewHolder.activity_item_name = (TextView) convertView
					.findViewById(R.id.activity_item_name);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		viewHolder.activity_item_name.setText(activity.Name);
		
		
		// Result false shows the ended badge and true the ongoing one; both branches set the
		// image, so a recycled row never keeps the badge of the previous item.
		if(activity.Result == false){
			viewHolder.activity_item_status.setImageDrawable(context.getResources().getDrawable(R.drawable.acitivity_ended));
		}else{
			viewHolder.activity_item_status.setImageDrawable(context.getResources().getDrawable(R.drawable.acitivity_ongoing));
		}
		
		// The cover is loaded only when MinPath is non-empty; otherwise the default cover replaces
		// whatever a recycled row showed.
		if (!StringUtil.isNullOrEmpty(activity.MinPath)) {
			imageLoader.loadBitmap(viewHolder.activity_item_img,
					activity.MinPath, new BitmapLoadCallback() {

						@Override
						public void onObtainBitmap(Bitmap bitmap,
								ImageView imageView, String imageUrl) {
							// A null bitmap leaves the image view as it was.
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
		} else {
			viewHolder.activity_item_img.setImageResource(R.drawable.img_activity);
		}

		return convertView;
	}

	static class ViewHolder {
		// 活动封面
		ImageView activity_item_img;
		// 活动标题
		TextView activity_item_name;
		ImageView activity_item_status;
	}
}
