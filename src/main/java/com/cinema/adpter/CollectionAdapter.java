/*
 * Lists the user's collected films as rows with a cover, name, director, main actor, release date
 * and score. getView inflates collection_listview_item only when no recycled view is given, caches
 * the six views in a ViewHolder stored as the tag, and then binds the film at that position.
 * Covers load asynchronously through AsyncImageLoader, which hands each result to a callback that
 * ignores null bitmaps.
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
import com.cinema.entity.Film;
import com.evnodor.AsyncImageLoader;
import com.evnodor.BitmapLoadCallback;
import com.utils.DateUtils;
import com.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends BaseAdapter {
	private int index;
	private List<Film> filmList = new ArrayList<Film>();
	private AsyncImageLoader imageLoader;
	private LayoutInflater mLayoutInflater;
	private ViewHolder viewHolder;
	private Activity context;

	/**
	 * 
	 * @param context
	 *            ：包含此Adapter的Activity对象
	 * @param filmList
	 *            ：影片列表信息
	 */
	public CollectionAdapter(Activity context, List<Film> filmList) {
		this.context = context;
		this.filmList = filmList;
		mLayoutInflater = LayoutInflater.from(context);
		//初始化图片加载类
		this.imageLoader = new AsyncImageLoader();
	}

	public int getCount() {
		return filmList.size();
	}

	public Object getItem(int arg0) {

		return filmList.get(arg0);
	}

	public long getItemId(int arg0) {

		return arg0;
	}

	public final int getItemViewType(int pos) {
		return pos;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		Film film = filmList.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.collection_listview_item, null);

			viewHolder = new ViewHolder();
			viewHolder.film_item_img = (ImageView) convertView
					.findViewById(R.id.film_item_img);
			// The scale type is set once at inflation and stays with the ImageView through
			// recycling.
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
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.film_item_name.setText(film.Name);
		viewHolder.film_item_director.setText(film.Director);
		viewHolder.film_item_stars.setText(film.MainActor);
		// ScoreAmount is converted with String.valueOf because setText with an int would be read
		// as a resource id.
		viewHolder.film_item_score.setText(String.valueOf(film.ScoreAmount));

		// The date is formatted to yyyy-MM-dd only when ReleaseDate is non-empty; otherwise the
		// text view keeps whatever text it had.
		if (!StringUtil.isNullOrEmpty(film.ReleaseDate)) {
			viewHolder.film_item_release_date.setText(DateUtils
					.getDateFromJson(film.ReleaseDate, "yyyy-MM-dd"));
		}

		// The load is requested for every row, whatever MinCoverPath holds; only a non-null bitmap
		// reaches the image view.
		imageLoader.loadBitmap(viewHolder.film_item_img,
				film.MinCoverPath, new BitmapLoadCallback() {

					@Override
					public void onObtainBitmap(Bitmap bitmap,
							ImageView imageView, String imageUrl) {
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});

		return convertView;
	}

	static class ViewHolder {
		// 电影封面
		ImageView film_item_img;
		// 电影名称
		TextView film_item_name;
		// 导演
		TextView film_item_director;
		// 主演
		TextView film_item_stars;
		// 上映时间
		TextView film_item_release_date;
		// 评分
		TextView film_item_score;
	}
}
