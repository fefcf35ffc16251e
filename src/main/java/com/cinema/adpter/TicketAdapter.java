/*
 * Binds a list of TicketModel records to rows inflated from ticket_listview_item, reusing row
 * views through a ViewHolder kept as each row's tag. The filmStatus given to the constructor
 * decides which optional sections rows show: price, ticket count and pay deadline for 0, the print
 * number for 1, and neither for any other value. Cover images load asynchronously through
 * AsyncImageLoader. A tap on a row's pay view turns that row's position, stored as the view's tag,
 * back into an int and passes it to the listener set through setOnBtnPayClickListener.
 */
package com.cinema.adpter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cinema.activity.R;
import com.cinema.interfaces.OnBtnClickListener;
import com.cinema.model.TicketModel;
import com.evnodor.AsyncImageLoader;
import com.evnodor.BitmapLoadCallback;
import com.utils.DateUtils;
import com.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class TicketAdapter extends BaseAdapter {
	private Activity context;
	/**
	 * Replaced by the constructor's list; the adapter keeps the caller's reference, so getCount
	 * and getView read whatever that list holds when they are called.
	 */
	private List<TicketModel> infoList = new ArrayList<TicketModel>();
	private ViewHolder viewHolder;
	/**
	 * Last pay position parsed in a click; only the click listener writes it.
	 */
	private int index = 0;
	private OnBtnClickListener onBtnPayClickListener;
	//影片判断状态
	 private int filmStatus=0;
	 private Boolean canUsed;
	 private AsyncImageLoader imageLoader;
	
	 
	public TicketAdapter(Activity context, List<TicketModel> infoList, int filmStatus) {
		super();
		this.context = context;
		this.infoList = infoList;
		this.filmStatus = filmStatus;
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
		// The row id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	@SuppressLint("NewApi") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final TicketModel ticket = infoList.get(position);
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.ticket_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.ticket_status = (ImageView) convertView.findViewById(R.id.ticket_status);
			viewHolder.ticket_item_name = (TextView) convertView.findViewById(R.id.ticket_item_name);
			viewHolder.ticket_item_img = (ImageView) convertView.findViewById(R.id.ticket_item_img);
			viewHolder.ticket_item_date = (TextView) convertView.findViewById(R.id.ticket_item_date);
			viewHolder.ticket_item_showtime = (TextView) convertView.findViewById(R.id.ticket_item_showtime);
			viewHolder.ticket_price_layout = (LinearLayout) convertView.findViewById(R.id.ticket_price_layout);
			viewHolder.ticket_item_price = (TextView) convertView.findViewById(R.id.ticket_item_price);
			viewHolder.ticket_item_count = (TextView) convertView.findViewById(R.id.ticket_item_count);
			viewHolder.ticket_item_pay = (TextView) convertView.findViewById(R.id.ticket_item_pay);
			viewHolder.ticket_code_layout = (LinearLayout) convertView.findViewById(R.id.ticket_code_layout);
			viewHolder.ticket_item_code = (TextView) convertView.findViewById(R.id.ticket_item_code);
			viewHolder.ticket_paytime_layout = (LinearLayout) convertView.findViewById(R.id.ticket_paytime_layout);
			viewHolder.ticket_item_paytime = (TextView) convertView.findViewById(R.id.ticket_item_paytime);
			
			

			// Optional sections start hidden on each newly inflated row; the branches below only
			// switch on the sections for this adapter's filmStatus, which is set only in the
			// constructor, so recycled rows stay consistent.
			viewHolder.ticket_status.setVisibility(View.GONE);
			viewHolder.ticket_price_layout.setVisibility(View.GONE);
			viewHolder.ticket_code_layout.setVisibility(View.GONE);
			viewHolder.ticket_paytime_layout.setVisibility(View.GONE);
	
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		viewHolder.ticket_item_name.setText(ticket.Name);
		viewHolder.ticket_item_date
			.setText(DateUtils.getDateFromJson(ticket.ShowTime, "yyyy年MM月dd日"));
		// Cover loading is skipped when StringUtil.isNullOrEmpty reports the path as missing.
		if(!StringUtil.isNullOrEmpty(ticket.CoverPath))
			imageLoader.loadBitmap(viewHolder.ticket_item_img,ticket.CoverPath, new BitmapLoadCallback() {
			
			@Override
			public void onObtainBitmap(Bitmap bitmap, ImageView img, String imagePath) {
				// A null bitmap leaves the image view unchanged.
				if(bitmap!=null)
					img.setImageBitmap(bitmap);
				
			}
		});
		
		if(filmStatus==0){
			viewHolder.ticket_price_layout.setVisibility(View.VISIBLE);
			viewHolder.ticket_paytime_layout.setVisibility(View.VISIBLE);
			viewHolder.ticket_item_paytime
							.setText(DateUtils.getDateFromJson(ticket.EndTime, "yyyy年MM月dd日"));
			viewHolder.ticket_item_price.setText(String.valueOf(ticket.Total));
			// For TicketCount 2 this shows "(2张)".
			viewHolder.ticket_item_count.setText("("+String.valueOf(ticket.TicketCount)+"张)");
			// The position is stored as a string tag on the pay view so the click handler below
			// can recover which row was tapped; for row 5 the tag is "5".
			viewHolder.ticket_item_pay.setTag(String.valueOf(position));
			
			
		}
		
	    else if(filmStatus==1){
	    	viewHolder.ticket_code_layout.setVisibility(View.VISIBLE);
	    	viewHolder.ticket_item_code.setText(ticket.PrintNo);
		}
		// Statuses 3 and 4 pick different status icons; every other status hides the icon, which
		// also clears an icon left on a recycled row.
		if(ticket.Status==3){//已观看
			viewHolder.ticket_status.setVisibility(View.VISIBLE);
			viewHolder.ticket_status.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_hasviewed));
		}
		else if(ticket.Status==4){//已过期
			viewHolder.ticket_status.setVisibility(View.VISIBLE);
			viewHolder.ticket_status.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_hasexpired));
		}
		else{
			viewHolder.ticket_status.setVisibility(View.GONE);
		}
		
		// A fresh listener is attached on every bind; it checks onBtnPayClickListener at tap time,
		// so a listener set after rows are built still receives clicks.
		viewHolder.ticket_item_pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onBtnPayClickListener != null) {
					// Parses the tag set above, so "5" becomes 5, which is the value handed to
					// onBtnClick.
					index = Integer.valueOf(v.getTag().toString());
					onBtnPayClickListener.onBtnClick(index);
				}
			}
		});
		
		return convertView;
	}
	
	/****支付的点击事件***/
	public void setOnBtnPayClickListener(
			OnBtnClickListener onBtnPayClickListener) {
		// Passing null stops pay taps from being forwarded.
		this.onBtnPayClickListener = onBtnPayClickListener;
	}

	
	
	/**
	 * Caches the child views looked up once per inflated row, so rebinding avoids repeated
	 * findViewById calls.
	 */
	static class ViewHolder {
		ImageView ticket_status;
		TextView ticket_item_name;
		ImageView ticket_item_img;
		TextView ticket_item_date;
		TextView ticket_item_showtime;
		LinearLayout ticket_price_layout;
		TextView ticket_item_hallname;
		TextView ticket_item_price;
		TextView ticket_item_count;
		TextView ticket_item_pay;
		LinearLayout ticket_code_layout;
		TextView ticket_item_code;
		LinearLayout ticket_paytime_layout;
		TextView ticket_item_paytime;
	}
}
