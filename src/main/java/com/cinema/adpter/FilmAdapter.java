/*
 * Builds the rows of a film list. getView inflates film_listview_item only for rows that are not
 * recycled, caches the row's child views in a ViewHolder stored as the row's tag, then fills in
 * name, director, main actor, score, release date and a buy or collect label from the Film at that
 * position. Covers load through an AsyncImageLoader owned by the adapter. A tap on a buy area is
 * reported as a list position to the listener given to setOnBtnBuyClickListener. The constructor
 * keeps the caller's list reference, so changes to that list show once the adapter is refreshed.
 */
package com.cinema.adpter;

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
import com.cinema.entity.Film;
import com.evnodor.AsyncImageLoader;
import com.evnodor.BitmapLoadCallback;
import com.utils.DateUtils;
import com.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/*
 * 电影适配器
 */
public class FilmAdapter extends BaseAdapter {
	private List<Film> filmList = new ArrayList<Film>();
	/**
	 * Holder of the row most recently bound; getView reassigns it on every call, so it only means
	 * something within one call.
	 */
	private ViewHolder viewHolder;
	/**
	 * Last position read from a tapped buy area's tag.
	 */
	private int index;
	private Activity context;
	private LayoutInflater mLayoutInflater;
	private OnBtnBuyClickListener onBtnBuyClickListener;
	private AsyncImageLoader imageLoader;

	public FilmAdapter(Activity context, List<Film> list) {
		this.context = context;
		this.filmList = list;
		this.mLayoutInflater = LayoutInflater.from(context);
		imageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		return filmList.size();
	}

	@Override
	public Object getItem(int position) {
		return filmList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public final int getItemViewType(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Film film = filmList.get(position);
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views are looked up once; a recycled row reuses the holder kept in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.film_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.film_item_img = (ImageView) convertView
					.findViewById(R.id.film_item_img);
			viewHolder.film_item_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.film_item_name = (TextView) convertView
					.findViewById(R.id.film_item_name);
			viewHolder.film_item_director = (TextView) convertView
					.findViewById(R.id.film_item_director);
			viewHolder.film_item_stars = (TextView) convertView
					.findViewById(R.id.film_item_stars);
			viewHolder.film_item_release_date = (TextView) convertView
					.findViewById(R.id.film_item_release_date);
			viewHolder.film_item_score = (TextView) convertView
					.findViewById(R.id.film_item_score);
			viewHolder.film_item_buy = (LinearLayout) convertView
					.findViewById(R.id.film_item_buy);
			viewHolder.film_item_buy_img = (ImageView) convertView
					.findViewById(R.id.film_item_buy_img);
			viewHolder.film_item_buy_text = (TextView) convertView
					.findViewById(R.id.film_item_buy_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.film_item_name.setText(film.Name);
		viewHolder.film_item_director.setText(film.Director);
		viewHolder.film_item_stars.setText(film.MainActor);
		viewHolder.film_item_score.setText(String
				.valueOf(film.ScoreAmount));
		// A null or empty ReleaseDate leaves the date text unchanged; otherwise
		// DateUtils.getDateFromJson formats it with the yyyy-MM-dd pattern.
		if (!StringUtil.isNullOrEmpty(film.ReleaseDate)) {
			viewHolder.film_item_release_date.setText(DateUtils
					.getDateFromJson(film.ReleaseDate, "yyyy-MM-dd"));
		}

		// A ReleaseType of 0 labels the button with film_collect; any other value labels it
		// buy_ticket.
		if (film.ReleaseType == 0) {
			viewHolder.film_item_buy_img.setVisibility(View.GONE);
			viewHolder.film_item_buy_text.setText(R.string.film_collect);
		} else {
			viewHolder.film_item_buy_img.setVisibility(View.GONE);
			viewHolder.film_item_buy_text.setText(R.string.buy_ticket);
		}
		// The position is stored on the buy area so the click handler reads the row's current
		// position after recycling; for example, a row rebound from position 2 to position 7
		// carries tag 7.
		viewHolder.film_item_buy.setTag(position);
		imageLoader.loadBitmap(viewHolder.film_item_img, film.MinCoverPath,
				new BitmapLoadCallback() {
					@Override
					public void onObtainBitmap(Bitmap bitmap,
							ImageView imageView, String imageUrl) {
						if (bitmap != null)
							imageView.setImageBitmap(bitmap);
					}
				});
		// Each bind sets a new listener that replaces the previous one. It checks
		// onBtnBuyClickListener at click time, so a listener set after the rows are shown still
		// receives clicks.
		viewHolder.film_item_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onBtnBuyClickListener != null) {
					// The tag holds an Integer, and toString followed by Integer.valueOf turns it
					// back into the int position.
					index = Integer.valueOf(view.getTag().toString());
					onBtnBuyClickListener.onBtnBuyClick(index);
				}
			}
		});

		return convertView;
	}

	public void setOnBtnBuyClickListener(OnBtnBuyClickListener listener) {
		this.onBtnBuyClickListener = listener;
	}

	/**
	 * Receives the list position of the row whose buy area was tapped.
	 */
	public interface OnBtnBuyClickListener {
		void onBtnBuyClick(int position);
	}

	static class ViewHolder {
		ImageView film_item_img;
		TextView film_item_name;
		TextView film_item_director;
		TextView film_item_stars;
		TextView film_item_release_date;
		TextView film_item_score;
		LinearLayout film_item_buy;
		ImageView film_item_buy_img;
		TextView film_item_buy_text;
	}
}
