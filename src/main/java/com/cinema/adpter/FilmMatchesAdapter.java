/*
 * Lists the showings of a film as Matche items. Each row shows start and end time, language joined
 * with hall type, hall name, price and standard price, and a buy button. Each button is tagged
 * with its Matche, and a tap passes that Matche to the listener given to
 * setOnMatcheBuyClickListener, if one is set. Rows are recycled through a ViewHolder stored as the
 * row's tag.
 */
package com.cinema.adpter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cinema.activity.R;
import com.cinema.entity.Matche;
import com.widget.controls.SolidButton;

import java.util.ArrayList;
import java.util.List;

public class FilmMatchesAdapter extends BaseAdapter {
	private List<Matche> filmMatches = new ArrayList<Matche>();
	private ViewHolder viewHolder;
	private Activity context;
	private OnMatcheBuyClickListener onMatcheBuyClickListener;

	public FilmMatchesAdapter(Activity context, List<Matche> list) {
		this.context = context;
		this.filmMatches = list;
	}

	@Override
	public int getCount() {
		return filmMatches.size();
	}

	@Override
	public Object getItem(int position) {
		return filmMatches.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		Matche filmMatche = filmMatches.get(position);
		// Views are looked up once per new row; recycled rows reuse the holder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_film_matches_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textMatcheBeginTime = (TextView) convertView
					.findViewById(R.id.film_release_begin_time);
			viewHolder.textMatcheEndTime = (TextView) convertView
					.findViewById(R.id.film_release_end_time);
			viewHolder.textMatcheLanguage = (TextView) convertView
					.findViewById(R.id.film_release_language);
			viewHolder.textMatcheHall = (TextView) convertView
					.findViewById(R.id.film_release_hall);
			viewHolder.textMatchePrice = (TextView) convertView
					.findViewById(R.id.film_release_price);
			viewHolder.textMatchePriceOriginal = (TextView) convertView
					.findViewById(R.id.film_release_price_original);
			viewHolder.buttonMatcheBuy = (SolidButton) convertView
					.findViewById(R.id.button_film_matche_buy);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The holder keeps the showing it currently displays.
		viewHolder.matche = filmMatche;
		viewHolder.textMatcheBeginTime.setText(filmMatche.ShowTime);
		viewHolder.textMatcheEndTime.setText(filmMatche.EndTime);
		// Lang and HallTypeName are joined with no separator; for example, "X" and "Y" give "XY".
		viewHolder.textMatcheLanguage.setText(String.valueOf(filmMatche.Lang)
				+ filmMatche.HallTypeName);
		viewHolder.textMatcheHall.setText(filmMatche.HallName);

		// Price and StandardPrice appear as String.valueOf renders them, with no currency sign or
		// rounding added here.
		viewHolder.textMatchePrice.setText(String.valueOf(filmMatche.Price));
		viewHolder.textMatchePriceOriginal.setText(String
				.valueOf(filmMatche.StandardPrice));
		// The button carries the Matche itself, so the click handler reads the showing the row
		// displays at tap time rather than one fixed when the listener was made.
		viewHolder.buttonMatcheBuy.setTag(filmMatche);
		// Each bind sets a new listener that replaces the previous one. The adapter's listener is
		// checked at click time, so one set later still applies, and with none set a tap does
		// nothing.
		viewHolder.buttonMatcheBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onMatcheBuyClickListener != null) {
					Matche m = (Matche) view.getTag();
					onMatcheBuyClickListener.onMatcheBuyClickListener(m);
				}
			}
		});
		return convertView;
	}

	public void setOnMatcheBuyClickListener(
			OnMatcheBuyClickListener onMatcheBuyClickListener) {
		this.onMatcheBuyClickListener = onMatcheBuyClickListener;
	}

	public static class ViewHolder {
		public Matche matche;
		TextView textMatcheBeginTime;
		TextView textMatcheEndTime;
		TextView textMatcheLanguage;
		TextView textMatcheHall;
		TextView textMatchePrice;
		TextView textMatchePriceOriginal;
		SolidButton buttonMatcheBuy;
	}

	/**
	 * Called with the showing whose buy button was tapped.
	 */
	public static interface OnMatcheBuyClickListener {
		void onMatcheBuyClickListener(Matche matche);
	}

}
