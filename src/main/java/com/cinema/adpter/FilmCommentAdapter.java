/*
 * Binds film comments to list rows and handles the agree and reply buttons on each row. getView
 * tags both buttons with the FilmComment shown, and the adapter itself is the click listener for
 * every row. When a logged-in user taps agree, CommentService.commentAgree starts;
 * onCommentAgreeComplete then writes the result into that comment and, if the row still shows it,
 * into the row. agreeProcessing allows one agree request at a time, and agreeComment holds its
 * comment until the result arrives. Avatars load through the shared Universal Image Loader
 * instance with options that ImageHelper builds from ic_launcher.
 */
package com.cinema.adpter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.results.CommentAgreeResult;
import com.cinema.activity.R;
import com.cinema.entity.FilmComment;
import com.cinema.services.CommentService;
import com.cinema.services.UserService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.utils.ImageHelper;
import com.utils.T;
import com.widget.controls.CircularImage;
import com.widget.controls.FontTextView;

import java.util.ArrayList;

public class FilmCommentAdapter extends BaseAdapter implements View.OnClickListener, CommentService.OnCommentAgreeListener {
	private Activity activity;
	private ArrayList<FilmComment> comments;
	private DisplayImageOptions displayImageOptions;
	private ImageLoader imageLoader;
	private ViewHolder viewHolder;
	/**
	 * True from the moment an agree request is sent until onCommentAgreeComplete runs; while it is
	 * true, agree taps are ignored. The field is public, so other code can read or change it.
	 */
	public boolean agreeProcessing = false;
	/**
	 * The comment of the pending agree request; its row may be rebound to another comment meanwhile.
	 */
	private FilmComment agreeComment;
	private CommentService commentService;
	/**
	 * Holds the looked-up child views of one row and the comment that row currently shows; getView
	 * rebinds filmComment on every call.
	 */
	public static class ViewHolder {
		public FilmComment filmComment;
		public CircularImage imageViewUserAvatar;
		public FontTextView textViewNickName;
		public FontTextView textViewTimeLong;
		public FontTextView textViewAgreeCount;
		public FontTextView textViewCommentCount;
		public FontTextView textViewCommentContent;
		public ImageView imageViewAgreeIcon;
		LinearLayout buttonCommentAgree;
		LinearLayout buttonCommentChildPublish;
	}
	public FilmCommentAdapter(Activity activity,ArrayList<FilmComment> comments,CommentService commentService) {
		this.activity=activity;
		this.comments=comments;
		this.displayImageOptions=ImageHelper.getDisplayImageOptions(R.drawable.ic_launcher);
		this.imageLoader=ImageLoader.getInstance();
		this.commentService=commentService;
	}
	@Override
	public int getCount() {
		return comments.size();
	}
	
	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onClick(View view) {
		// Both buttons share this handler, so the view id picks the action; any other id falls
		// through the switch and does nothing.
		switch(view.getId()){
		case R.id.button_comment_agree:
			if(!agreeProcessing){
				// A user who is not logged in is sent to the login screen and shown a toast. No
				// request is made, so agreeProcessing stays false and a later tap can try again.
				if(!UserService.validateLogined(activity)){
					UserService.startLoginActivity(activity);
					T.showShort(activity, "请先登陆后再操作");return;
				}
				agreeProcessing=true;
				// The tag is the FilmComment that getView set for the comment the button's row
				// currently shows.
				FilmComment comment=(FilmComment)view.getTag();
				agreeComment=comment;
				String commentId=comment.Id;
				// The button is passed along so the completion callback can update it, and this
				// adapter is the listener that receives the result.
				commentService.commentAgree(commentId,view, this);
			}
			break;
		case R.id.button_comment_child_publish:
			// The reply button only checks login here; a tap by a logged-in user does nothing
			// further in this adapter.
			if(!UserService.validateLogined(activity)){
				UserService.startLoginActivity(activity);
				T.showShort(activity, "请先登陆后再操作");
			}
			break;
		}
	}
	@Override
	public void onCommentAgreeComplete(View view,CommentAgreeResult commentAgreeResult) {
		// The flag is cleared before the status is checked, for success and failure alike, so the
		// next agree tap is accepted.
		agreeProcessing=false;
		if(commentAgreeResult.ResultStatus){
			// The tapped comment is the one held in the list, so the new values persist when a
			// row is bound to it again.
			FilmComment comment=agreeComment;
			comment.HasAgreed=commentAgreeResult.Increased;
			comment.AgreeCount=commentAgreeResult.AgreeCount;
			// view is the agree button passed to commentAgree; it shows the new values only while
			// its row still shows that comment. The icon and count are looked up inside the button,
			// so they must stay its children in the layout.
			if(view.getTag()==comment){
				ImageView buttonIcon=(ImageView)view.findViewById(R.id.comment_agree_icon);
				FontTextView textAgreeCount=(FontTextView)view.findViewById(R.id.comment_agree_count);
				// Increased true shows the pressed icon and false the default one, matching how
				// getView draws HasAgreed.
				buttonIcon.setImageResource(commentAgreeResult.Increased ? R.drawable.icon_agree_press: R.drawable.icon_agree_default);
				textAgreeCount.setText(String.valueOf(commentAgreeResult.AgreeCount));
			}
		}
		// The result's message is shown whether or not the request succeeded.
		T.showShort(activity, commentAgreeResult.Message);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		FilmComment comment=comments.get(position);
		// Click listeners are attached only when a row is inflated; recycled rows keep them and
		// receive new tags further down.
		if(convertView==null){
			convertView=LayoutInflater.from(activity).inflate(R.layout.film_comment_list_item, null);
			viewHolder=new ViewHolder();
			
    		viewHolder.imageViewUserAvatar=(CircularImage)convertView.findViewById(R.id.comment_user_avatar);
    		viewHolder.textViewNickName=(FontTextView)convertView.findViewById(R.id.comment_nick_name);
    		viewHolder.textViewTimeLong=(FontTextView)convertView.findViewById(R.id.comment_time_long);
    		viewHolder.textViewAgreeCount=(FontTextView)convertView.findViewById(R.id.comment_agree_count);
    		viewHolder.textViewCommentCount=(FontTextView)convertView.findViewById(R.id.comment_comment_count);
    		viewHolder.textViewCommentContent=(FontTextView)convertView.findViewById(R.id.comment_content);
    		viewHolder.imageViewAgreeIcon=(ImageView)convertView.findViewById(R.id.comment_agree_icon);
    		viewHolder.buttonCommentAgree=(LinearLayout)convertView.findViewById(R.id.button_comment_agree);
			viewHolder.buttonCommentAgree.setOnClickListener(this);
    		
    		viewHolder.buttonCommentChildPublish=(LinearLayout)convertView.findViewById(R.id.button_comment_child_publish);
			viewHolder.buttonCommentChildPublish.setOnClickListener(this);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		// The avatar request uses the path of the comment at this position, with a new
		// SimpleImageLoadingListener on each bind.
		imageLoader.displayImage(comment.AvatarPath, viewHolder.imageViewUserAvatar, displayImageOptions,new SimpleImageLoadingListener());
		viewHolder.filmComment=comment;
		viewHolder.textViewNickName.setText(comment.NickName);
		viewHolder.textViewTimeLong.setText(comment.TimeLong);
		viewHolder.textViewAgreeCount.setText(String.valueOf(comment.AgreeCount));
		viewHolder.textViewCommentCount.setText(String.valueOf(comment.FollowCount));
		viewHolder.textViewCommentContent.setText(comment.Content);
		viewHolder.imageViewAgreeIcon.setImageResource(comment.HasAgreed ? R.drawable.icon_agree_press
				: R.drawable.icon_agree_default);
		
		// Both buttons are tagged with the comment just bound, which onClick and the identity
		// check in onCommentAgreeComplete read; without this step a recycled row would act on the
		// comment it showed before.
		viewHolder.buttonCommentAgree.setTag(comment);
		viewHolder.buttonCommentChildPublish.setTag(comment);
		return convertView;
	}
}
