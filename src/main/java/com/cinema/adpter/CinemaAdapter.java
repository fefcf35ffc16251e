/*
 * Shows cinemas as list rows made of a name and an address. getView inflates the row layout only
 * when no recycled view is given, keeps its two TextViews in a ViewHolder set as the view's tag,
 * and rewrites both texts on every call. The count, items and IDs come straight from the list
 * given to the constructor, which replaces the empty default list.
 */
package com.cinema.adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cinema.activity.R;
import com.cinema.entity.Cinema;

import java.util.ArrayList;
import java.util.List;

public class CinemaAdapter extends BaseAdapter {

	private Activity context;
	private ViewHolder viewHolder;
	private List<Cinema> cinemaList = new ArrayList<Cinema>();

	/**
	 * 
	 * @param context Activity对象
	 * @param cinemaList 影院列表信息
	 */
	public CinemaAdapter(Activity context, List<Cinema> cinemaList) {

		this.context = context;
		// The list is kept by reference; a null list here would make getCount throw.
		this.cinemaList = cinemaList;
	}

	public int getCount() {
		return cinemaList.size();
	}

	public Object getItem(int arg0) {

		return cinemaList.get(arg0);
	}

	public long getItemId(int arg0) {

		// The position serves as the ID, so an ID points to a different cinema once the list
		// changes.
		return arg0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		Cinema cinema = cinemaList.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.film_cinema_item, null);
			viewHolder = new ViewHolder();
			viewHolder.film_cinema_name = (TextView) 
					convertView.findViewById(R.id.film_cinema_name);
			viewHolder.film_cinema_address = (TextView) convertView
					.findViewById(R.id.film_cinema_address);
			convertView.setTag(viewHolder);
		}else {
			// A recycled row already carries its holder as a tag, so no findViewById lookups are
			// repeated.
			viewHolder = (ViewHolder)convertView.getTag();
		}

		viewHolder.film_cinema_name.setText(cinema.Name);
		viewHolder.film_cinema_address.setText(cinema.Address);

		return convertView;
	}

	static class ViewHolder {
		TextView film_cinema_name, film_cinema_address;
	}
}
