/*
 * Adapts a list of cinemas for a selection list, showing each cinema's name and address in Label
 * views. getView inflates list_item_cinema_select when no recycled view is given and stores a
 * ViewHolder as the view's tag. Recycled rows reuse the holder and only have their two labels
 * rewritten. Items and IDs come directly from the cinema list given to the constructor.
 */
package com.cinema.adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cinema.activity.R;
import com.cinema.entity.Cinema;
import com.widget.controls.Label;

import java.util.ArrayList;

public class CinemaSelectAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<Cinema> cinemas;

	public CinemaSelectAdapter(Activity activity,ArrayList<Cinema> cinemas) {

		this.activity = activity;
		this.cinemas = cinemas;
	}

	@Override
	public int getCount() {
		return cinemas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return cinemas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

        @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is a local variable here, so nothing about a row outlives the getView call.
		ViewHolder viewHolder=null;
		Cinema cinema = cinemas.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(this.activity).inflate(R.layout.list_item_cinema_select, null);
			viewHolder = new ViewHolder();
			viewHolder.cinemaName = (Label)convertView.findViewById(R.id.list_item_cinema_select_name);
			viewHolder.cinemaAddress = (Label)convertView.findViewById(R.id.list_item_cinema_select_address);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Both labels are set on every call, so a recycled row always shows the cinema at the
		// current position.
		viewHolder.cinemaName.setText(cinema.Name);
		viewHolder.cinemaAddress.setText(cinema.Address);
		
		return convertView;
	}
	
	static class ViewHolder{
		private ImageView cinemaIcon;
		private Label cinemaName;
		private Label cinemaAddress;
	}
}
