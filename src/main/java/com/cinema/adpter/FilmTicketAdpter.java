/*
 * Shows one row per Seat, each a single text line built from the seat's Row and Column. The list
 * passed in is used directly and must not be null, because getCount reads its size.
 */
package com.cinema.adpter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cinema.activity.R;
import com.cinema.entity.Seat;

import java.util.List;

public class FilmTicketAdpter extends BaseAdapter{
	
	private Context context;
	private ViewHolder viewHolder;
	private List<Seat> seatList;
	public FilmTicketAdpter(Activity context, List<Seat> list) {
		super();
		this.context = context;
		this.seatList=list;
	}
	@Override
	public int getCount() {
		return seatList.size();
	}
	@Override
	public Object getItem(int position) {
		return seatList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Seat seat=seatList.get(position);
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.film_newticket_item, null);
			viewHolder = new ViewHolder();
			viewHolder.film_ticket_seat = (TextView) convertView.findViewById(R.id.film_newticket_seat);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The seat_row_cell resource is a format string filled with Row first and Column second,
		// so its placeholders must match that order and the types of both fields.
		viewHolder.film_ticket_seat.setText(String.format(context.getResources().getString(R.string.seat_row_cell), seat.Row,seat.Column));
		return convertView;
	}
	
	static class ViewHolder {
		TextView film_ticket_seat;
	}
}
