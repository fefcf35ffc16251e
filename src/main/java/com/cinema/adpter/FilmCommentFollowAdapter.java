/*
 * Fills follow-up comment rows with nickname, content, time text and avatar, and reuses views
 * through a ViewHolder kept in each row's tag. Avatars load through the adapter's own
 * AsyncImageLoader, whose callback sets the image only when a non-null bitmap arrives.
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
import com.cinema.entity.FilmComment;
import com.evnodor.AsyncImageLoader;
import com.evnodor.BitmapLoadCallback;
import com.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FilmCommentFollowAdapter extends BaseAdapter {
	private List<FilmComment> filmCriticList = new ArrayList<FilmComment>();
	/**
	 * Reassigned on each getView call to the holder of the row being bound.
	 */
	private ViewHolder viewHolder;
	private Activity context;
	private AsyncImageLoader imageLoader;

	public FilmCommentFollowAdapter(Activity context, List<FilmComment> list) {
		this.context = context;
		this.filmCriticList = list;
		imageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		return filmCriticList.size();
	}

	@Override
	public Object getItem(int position) {
		return filmCriticList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FilmComment filmCritic = filmCriticList.get(position);
		// Inflation and view lookup happen only for new rows; recycled rows read their holder from
		// the tag set below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.film_comment_follow_item, null);
			viewHolder = new ViewHolder();
			viewHolder.film_critic_user_avatar = (ImageView) convertView
					.findViewById(R.id.film_critic_user_avatar);
			viewHolder.film_critic_user_name = (TextView) convertView
					.findViewById(R.id.film_critic_user_name);
			viewHolder.film_critic_date = (TextView) convertView
					.findViewById(R.id.film_critic_date);
			viewHolder.film_critic_content = (TextView) convertView
					.findViewById(R.id.film_critic_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.film_critic_user_name.setText(filmCritic.NickName);
		viewHolder.film_critic_content.setText(filmCritic.Content);
		// TimeLong is shown exactly as the comment holds it; no formatting happens here.
		viewHolder.film_critic_date.setText(filmCritic.TimeLong);

		// A null or empty AvatarPath starts no load and shows the default avatar, not the one a
		// recycled row showed before.
		if (!StringUtil.isNullOrEmpty(filmCritic.AvatarPath))
			imageLoader.loadBitmap(viewHolder.film_critic_user_avatar,
					filmCritic.AvatarPath, new BitmapLoadCallback() {
						@Override
						public void onObtainBitmap(Bitmap bitmap,
								ImageView imageView, String imageUrl) {
							if (bitmap != null)
								imageView.setImageBitmap(bitmap);
						}
					});
		else
			viewHolder.film_critic_user_avatar.setImageResource(R.drawable.ic_launcher);
		return convertView;
	}
	
	/**
	 * Cache of one row's child views, kept in the row's tag so they are looked up only once.
	 */
	static class ViewHolder {
		ImageView film_critic_user_avatar;
		TextView film_critic_user_name;
		TextView film_critic_date;
		TextView film_critic_content;
	}
}
