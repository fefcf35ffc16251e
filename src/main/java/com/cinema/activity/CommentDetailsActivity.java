/*
 * Shows one film comment with its replies and lets a logged-in user reply to it or toggle
 * agreement. The comment and film name arrive in the Intent. The comment fills a list header, and
 * the replies are fetched page by page through CommentService, whose callbacks this activity
 * implements. page and pageTotal are shared by refresh, load-more and the paging callback. The
 * processing flags block a second send or agree request while one is running. When the navigation
 * bar finishes, the comment's id and its current agree and reply counts are returned as the
 * result.
 */
package com.cinema.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.results.CommentAgreeResult;
import com.app.results.CommentChildPagingResult;
import com.app.results.CommentPublishResult;
import com.base.BaseActivity;
import com.base.BaseApplication;
import com.cinema.entity.FilmComment;
import com.cinema.services.CommentService;
import com.cinema.services.UserService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.utils.DialogUtil;
import com.utils.ImageHelper;
import com.utils.T;
import com.view.NavBarView;
import com.widget.controls.CircularImage;
import com.widget.controls.FontTextView;
import com.widget.controls.SolidButton;
import com.xlistview.XListView;

import java.util.ArrayList;

public class CommentDetailsActivity extends BaseActivity implements View.OnClickListener,
		CommentService.OnCommentChildPagingListener, XListView.IXListViewListener,
		CommentService.OnCommentPublishListener, TextWatcher, CommentService.OnCommentAgreeListener,
		NavBarView.OnNavBarFinishListener {

	private NavBarView navBarView;
	private DisplayImageOptions displayImageOptions;
	private CircularImage imageViewUserAvatar;
	private FontTextView textUserNickName;
	private FontTextView textCommentTimeLong;
	private FontTextView textCommentContent;
	private ImageView imageAgreeIcon;
	private LinearLayout buttonCommentAgree;
	private SolidButton buttonCommentFollow;
	private FontTextView textAgreeCount;
	private FontTextView textCommentChildCount;
	private EditText editCommentFollow;
	private XListView listCommentChild;
	private CommentChildListAdapter listAdapter;
	private Dialog dialogCommentSendLoading;
	/**
	 * True from a send until onCommentPublishComplete, so repeated taps do not publish twice.
	 */
	private boolean commentSendProcessing;
	private FilmComment filmComment;
	private String filmName;
	/**
	 * The 1-based page of replies last requested; the paging callback reads it to decide whether
	 * to replace the list or append to it.
	 */
	private int page = 1;
	/**
	 * Page count from the last successful response, at 10 replies per page.
	 */
	private int pageTotal;
	/**
	 * True from an agree request until onCommentAgreeComplete.
	 */
	private boolean agreeProcessing = false;

	private CommentService commentService;
	private ArrayList<FilmComment> filmComments = new ArrayList<FilmComment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_comment_details);
		initialize();
		// bindChildren must run before bindData, because bindData writes into the header views
		// that bindChildren looks up and then starts the first page request.
		bindChildren();
		bindData();
	}

	private void initialize() {
		Intent intent = getIntent();
		// The caller must pass a FilmComment extra; every later step dereferences it.
		this.filmComment = (FilmComment) intent.getSerializableExtra("filmComment");
		this.filmName = intent.getStringExtra("filmName");
		this.commentService = new CommentService(this);
		this.displayImageOptions = ImageHelper.getDisplayImageOptions(R.drawable.ic_launcher);
		this.listAdapter = new CommentChildListAdapter();
	}

	@SuppressLint("InflateParams")
	private void bindChildren() {
		this.navBarView = (NavBarView) this.findViewById(R.id.navbar_view);
		this.navBarView.setOnNavBarFinishListener(this);
		// 附加评论项
		ViewGroup headview = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.comment_child_list_head, null);
		this.imageViewUserAvatar = (CircularImage) headview.findViewById(R.id.comment_user_avatar);
		this.textUserNickName = (FontTextView) headview.findViewById(R.id.comment_nick_name);
		this.textCommentTimeLong = (FontTextView) headview.findViewById(R.id.comment_time_long);
		this.textCommentContent = (FontTextView) headview.findViewById(R.id.comment_content);
		this.buttonCommentAgree = (LinearLayout) headview.findViewById(R.id.button_comment_agree);
		this.buttonCommentAgree.setOnClickListener(this);
		this.imageAgreeIcon = (ImageView) headview.findViewById(R.id.comment_agree_icon);
		this.textAgreeCount = (FontTextView) headview.findViewById(R.id.comment_agree_count);
		this.textCommentChildCount = (FontTextView) headview.findViewById(R.id.comment_comment_count);
		// 正在提交弹出框
		this.dialogCommentSendLoading = DialogUtil.getProgressDialog(this, "正在处理中");
		// 编辑评论
		this.editCommentFollow = (EditText) this.findViewById(R.id.edit_comment_follow);
		this.editCommentFollow.setTypeface(BaseApplication.typeFaceGlobal);
		this.editCommentFollow.addTextChangedListener(this);
		// 提交评论
		this.buttonCommentFollow = (SolidButton) this.findViewById(R.id.button_comment_follow_send);
		this.buttonCommentFollow.setOnClickListener(this);
		// 附加评论列表
		this.listCommentChild = (XListView) this.findViewById(R.id.list_comment_child);
		this.listCommentChild.setAdapter(this.listAdapter);
		this.listCommentChild.setPullRefreshEnable(true);
		this.listCommentChild.setXListViewListener(this);
		// The comment itself is added as a list header, so it scrolls together with its replies.
		this.listCommentChild.addHeaderView(headview);
	}

	private void bindData() {
		this.navBarView.setTitle(this.filmName);
		ImageLoader.getInstance().displayImage(this.filmComment.AvatarPath, this.imageViewUserAvatar,
				this.displayImageOptions, new SimpleImageLoadingListener());
		this.textUserNickName.setText(this.filmComment.NickName);
		this.textCommentTimeLong.setText(this.filmComment.TimeLong);
		this.textCommentContent.setText(this.filmComment.Content);
		this.imageAgreeIcon.setImageResource(this.filmComment.HasAgreed ? R.drawable.icon_agree_press
				: R.drawable.icon_agree_default);
		this.textAgreeCount.setText(String.valueOf(this.filmComment.AgreeCount));
		this.textCommentChildCount.setText(String.valueOf(this.filmComment.FollowCount));
		// Requests page 1 of replies; the results arrive in onCommentChildPagingComplete.
		this.commentService.commentChildPaging(this.filmComment.Id, this.page, this);
	}

	@Override
	public void onCommentChildPagingComplete(CommentChildPagingResult commentChildPagingResult) {
		if (commentChildPagingResult.ResultStatus) {
			// Rounds up: for example, 25 replies give ceil(2.5) = 3 pages, and 0 replies give 0
			// pages.
			this.pageTotal = (int) Math.ceil(commentChildPagingResult.CommentCount / 10d);
			// Page 1 comes from the first load, a refresh or a republish, so it replaces the list
			// and turns load-more back on.
			if (this.page == 1) {
				this.listCommentChild.setLoadEnable(true);
				this.filmComments.clear();
			}
			// On the last page, or past it as with 0 pages, load-more is turned off; for example,
			// page 3 of 3 disables it.
			if (this.page >= this.pageTotal) {
				this.listCommentChild.setLoadEnable(false);
			}
			this.textCommentChildCount.setText(String.valueOf(commentChildPagingResult.CommentCount));
			this.filmComments.addAll(commentChildPagingResult.FilmComments);
			this.listAdapter.notifyDataSetChanged();
		} else {
			// A failed next page is asked for again by the next load-more.
			if (this.page > 1) {
				this.page--;
			}
			T.showShort(this, commentChildPagingResult.Message);
		}
		// Both indicators are stopped after success and after failure, so neither keeps running.
		this.listCommentChild.stopRefresh();
		this.listCommentChild.stopLoadMore();
	}

	@Override
	public void onCommentPublishComplete(CommentPublishResult commentPublishResult) {
		if (commentPublishResult.ResultStatus) {
			T.showShort(this, commentPublishResult.Message);
			// Keeps the stored count in step so that onNavBarFinished returns it.
			this.filmComment.FollowCount = commentPublishResult.FollowCount;
			this.textCommentChildCount.setText(String.valueOf(commentPublishResult.FollowCount));
			this.editCommentFollow.setText("");
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.editCommentFollow.getWindowToken(), 0);
			// Reloads from page 1 so the new reply shows up and the list is rebuilt.
			this.page = 1;
			this.commentService.commentChildPaging(this.filmComment.Id, this.page, this);
		} else {
			T.showShort(this, commentPublishResult.Message);
		}
		this.dialogCommentSendLoading.cancel();
		this.commentSendProcessing = false;
	}

	@Override
	public void onCommentAgreeComplete(View view, CommentAgreeResult commentAgreeResult) {
		if (commentAgreeResult.ResultStatus) {
			// Increased tells whether this request added the agreement; the server's count
			// replaces the local one.
			this.filmComment.HasAgreed = commentAgreeResult.Increased;
			this.filmComment.AgreeCount = commentAgreeResult.AgreeCount;
			this.imageAgreeIcon.setImageResource(commentAgreeResult.Increased ? R.drawable.icon_agree_press
					: R.drawable.icon_agree_default);
			this.textAgreeCount.setText(String.valueOf(commentAgreeResult.AgreeCount));
		}
		// Cleared after both outcomes so that another tap can send a new request.
		this.agreeProcessing = false;
		T.showShort(this, commentAgreeResult.Message);
	}

	@Override
	public void onRefresh() {
		this.page = 1;
		this.commentService.commentChildPaging(this.filmComment.Id, this.page, this);
	}

	@Override
	public void onLoadMore() {
		// Asks for the next page unless the last one is already loaded. page is incremented first
		// and rolled back by the callback on failure; for example, page 2 of 3 requests page 3.
		if (this.page != this.pageTotal) {
			this.page++;
			this.commentService.commentChildPaging(this.filmComment.Id, this.page, this);
		}
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.button_comment_follow_send:
			// Both actions need a logged-in user; otherwise the login screen is started and
			// nothing is sent.
			if (!UserService.validateLogined(this)) {
				UserService.startLoginActivity(this);
				T.showShort(this, "请先登陆后再操作");
				break;
			}
			this.dialogCommentSendLoading.show();
			if (!this.commentSendProcessing) {
				this.commentSendProcessing = true;
				String content = this.editCommentFollow.getText().toString();
				// The reply text is sent as typed, together with the comment's id;
				// afterTextChanged keeps it at no more than 130 characters.
				this.commentService.commentPublishForFilm(null, this.filmComment.Id, content, this);
			}
			break;
		case R.id.button_comment_agree:
			// The in-flight check comes before the login check, so taps made while an agree
			// request is pending do nothing.
			if (!this.agreeProcessing) {
				if (!UserService.validateLogined(this)) {
					UserService.startLoginActivity(this);
					T.showShort(this, "请先登陆后再操作");
					break;
				}
				this.agreeProcessing = true;
				this.commentService.commentAgree(this.filmComment.Id, view, this);
			}
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		int len = text.length();
		// Text longer than 130 characters is cut to its first 130; for example, pasting 150
		// characters leaves 130. setText re-enters this method with exactly 130 characters, which
		// stops the recursion.
		if (len > 130) {
			this.editCommentFollow.setText(text.substring(0, 130));
		}
	}

	@Override
	public void onNavBarFinished() {
		// Returns the possibly updated counts and agree state, keyed by the comment id, as the
		// activity result.
		Intent intent = new Intent();
		intent.putExtra("commentId", this.filmComment.Id);
		intent.putExtra("agreeCount", this.filmComment.AgreeCount);
		intent.putExtra("followCount", this.filmComment.FollowCount);
		intent.putExtra("hasAgreed", this.filmComment.HasAgreed);
		setResult(RESULT_OK, intent);
	}

	// | --------------自定义列表条目类--- |

	static class ViewHolder {
		/**
		 * The holder caches one reply row's views in the row's tag, so recycled rows skip
		 * findViewById.
		 */
		ImageView imageUserAvatar;
		FontTextView textUserNickName;
		FontTextView textCommentTimeLong;
		FontTextView textCommentContent;
	}

	@SuppressLint("InflateParams")
	class CommentChildListAdapter extends BaseAdapter {

		/**
		 * Only a scratch reference for the row being bound in getView; it is reassigned on every
		 * call.
		 */
		private ViewHolder viewHolder;

		@Override
		public int getCount() {
			return filmComments.size();
		}

		@Override
		public Object getItem(int position) {
			return filmComments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FilmComment filmComment = filmComments.get(position);
			// A new row inflates the layout and stores its holder in the tag, while a recycled row
			// takes the holder back from its tag. Either way every field is rebound below, so
			// recycled rows show the current reply.
			if (convertView == null) {
				convertView = LayoutInflater.from(CommentDetailsActivity.this).inflate(R.layout.comment_child_list_item,
						null);
				this.viewHolder = new ViewHolder();
				this.viewHolder.imageUserAvatar = (ImageView) convertView.findViewById(R.id.comment_user_avatar);
				this.viewHolder.textUserNickName = (FontTextView) convertView.findViewById(R.id.comment_nick_name);
				this.viewHolder.textCommentTimeLong = (FontTextView) convertView.findViewById(R.id.comment_time_long);
				this.viewHolder.textCommentContent = (FontTextView) convertView.findViewById(R.id.comment_content);
				convertView.setTag(this.viewHolder);
			} else {
				this.viewHolder = (ViewHolder) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage(filmComment.AvatarPath, this.viewHolder.imageUserAvatar,
					displayImageOptions, new SimpleImageLoadingListener());
			this.viewHolder.textUserNickName.setText(filmComment.NickName);
			this.viewHolder.textCommentTimeLong.setText(filmComment.TimeLong);
			this.viewHolder.textCommentContent.setText(filmComment.Content);
			return convertView;
		}
	}
}
