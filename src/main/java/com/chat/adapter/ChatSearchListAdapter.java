/*
 * Shows friend-search results as rows with an avatar, a display name and an add button, backed by
 * the caller's list of UserFriendModel. getView inflates a row or reuses it through its
 * ViewHolder, then shows the nickname (or the mobile number when the nickname is empty) and starts
 * an asynchronous avatar load. The button is disabled when the user has IsAddVerify set; otherwise
 * a click reports the row position to the listener given through setOnBtnAddClickListener. Clicks
 * made before a listener is set do nothing.
 */
package com.chat.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cinema.activity.R;
import com.cinema.interfaces.OnBtnClickListener;
import com.cinema.model.UserFriendModel;
import com.evnodor.AsyncDataLoader;
import com.evnodor.AsyncImageLoader;
import com.evnodor.BitmapLoadCallback;
import com.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatSearchListAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater mLayoutInflater;
	private AsyncImageLoader imageLoader;
	private AsyncDataLoader dataLoader;
	/**
	 * The constructor replaces this initial list with the caller's list, so the adapter reads
	 * whatever that list holds whenever the view is refreshed.
	 */
	private List<UserFriendModel> userList = new ArrayList<UserFriendModel>();
	/**
	 * Reassigned on every getView call, so it only ever refers to the holder of the row bound
	 * last.
	 */
	private ViewHolder viewHolder;

	/**
	 * Position of the most recently clicked add button, stored just before the listener is called.
	 */
	private int index;

	private OnBtnClickListener onBtnAddClickListener; // 添加的监听

	private AsyncDataLoader.RequestResult infoResult;
	String requestUrl;
	Map<String, Object> params;

	public ChatSearchListAdapter(Activity context, List<UserFriendModel> list) {
		this.context = context;
		// The list is stored as given; a null list would make getCount throw.
		this.userList = list;
		mLayoutInflater = LayoutInflater.from(context);
		imageLoader = new AsyncImageLoader();
		dataLoader = new AsyncDataLoader();
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 用户对象
		final UserFriendModel user = userList.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_search_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.search_avatar = (ImageView) convertView.findViewById(R.id.search_avatar);
			viewHolder.search_name = (TextView) convertView.findViewById(R.id.search_name);
			viewHolder.search_btn = (TextView) convertView.findViewById(R.id.search_btn);
			viewHolder.search_added = (TextView) convertView.findViewById(R.id.search_added);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();// 得到缓冲的ViewHolder对象
		}
		// StringUtil.isNullOrEmpty covers both a null and an empty nickname, so either case shows
		// Mobile.
		if (StringUtil.isNullOrEmpty(user.NickName)) {
			viewHolder.search_name.setText(user.Mobile);
		} else {
			viewHolder.search_name.setText(user.NickName);
		}
		// 加载头像, 先还原默认头像, 以免复用的行显示上一个用户的头像
		// 头像地址记在视图上, 以免复用前发出的加载晚到时盖住这一行
		viewHolder.search_avatar.setImageResource(R.drawable.ic_default_head);
		// The callback below compares the loaded URL with this tag. If the row is reused for user
		// B while A's image is still loading, the tag already holds B's path, so A's bitmap is
		// dropped.
		viewHolder.search_avatar.setTag(user.AvatarPath);
		imageLoader.loadBitmap(viewHolder.search_avatar, user.AvatarPath, new BitmapLoadCallback() {
			@Override
			public void onObtainBitmap(Bitmap bitmap, ImageView imageView, String imageUrl) {
				// A null bitmap, or one for the user the row showed before, leaves the default head set above.
				if (bitmap != null && imageUrl.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});

		if (user.IsAddVerify) {
			// A disabled button delivers no clicks, so a listener left on it by an earlier binding
			// of this reused row cannot fire.
			viewHolder.search_btn.setEnabled(false);
			viewHolder.search_btn.setText(R.string.add_friend_verify);
		} else {
			// The button must be re-enabled here because a reused row may have been disabled for
			// an earlier user.
			viewHolder.search_btn.setEnabled(true);
			viewHolder.search_btn.setText(R.string.add);

			// 为添加绑定点击事件
			viewHolder.search_btn.setTag(position);
			viewHolder.search_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onBtnAddClickListener != null) {
						// The Integer tag is read back through its string form, for example 3
						// becomes "3" and then 3, so the position is the one bound last to this
						// button rather than a captured value.
						index = Integer.valueOf(v.getTag().toString());
						onBtnAddClickListener.onBtnClick(index);
					}
				}
			});
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView search_avatar;
		TextView search_name;
		TextView search_btn;
		TextView search_added;
	}

	/**
	 * May be called at any time; clicks read the field when they happen.
	 */
	public void setOnBtnAddClickListener(OnBtnClickListener onBtnAddClickListener) {
		this.onBtnAddClickListener = onBtnAddClickListener;
	}

}
