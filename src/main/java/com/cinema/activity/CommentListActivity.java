/*
 * Shows a paged list of comments for one film, named by intent extras, and loads each page through
 * CommentService with this activity as the callback. page holds the page last asked for. onRefresh
 * and a successful publish reset it to 1, and onLoadMore moves it forward. onCommentPagingComplete
 * merges each result into the filmComments list that the adapter shows. pageTotal comes from the
 * total comment count at ten per page and decides when load-more turns off. The publish button
 * opens CommentPublishActivity for a result, and onFinish reloads page one when that result is
 * RESULT_OK.
 */
package com.cinema.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.app.results.CommentPagingResult;
import com.base.ActivityFinishEvent;
import com.base.ActivityFinishListener;
import com.base.BaseActivity;
import com.cinema.adpter.FilmCommentAdapter;
import com.cinema.entity.FilmComment;
import com.cinema.services.CommentService;
import com.cinema.services.UserService;
import com.utils.T;
import com.view.NavBarView;
import com.widget.controls.FontTextView;
import com.xlistview.XListView;

import java.util.ArrayList;

public class CommentListActivity extends BaseActivity implements XListView.IXListViewListener,
		CommentService.OnCommentPagingListener, View.OnClickListener, ActivityFinishListener {

	private NavBarView navBarView;
	private ProgressBar progressBarLoading;
	private View tipNetError;
	private XListView listComment;

	private FontTextView buttonCommentPublish;
	private FontTextView textCommentCount;

	private String filmId;
	private String filmName;
	/**
	 * One-based page of the request in flight. It changes before the request goes out, so the
	 * callback can tell a first page from a later one.
	 */
	private int page = 1;
	private int pageTotal;

	/**
	 * The adapter is built over this same list object, so it is cleared and filled in place rather
	 * than replaced.
	 */
	private ArrayList<FilmComment> filmComments = new ArrayList<FilmComment>();
	private FilmCommentAdapter commentAdapter;
	private CommentService commentService;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_comment_list);
		initialize();
		bindChildren();
		bindData();

	}

	private void initialize() {
		this.AddFinishEvent(this);
		Intent intent = getIntent();
		filmId = intent.getStringExtra("filmId");
		filmName = intent.getStringExtra("filmName");
		commentService = new CommentService(this);
		commentAdapter = new FilmCommentAdapter(this, filmComments,
				commentService);
	}

	private void bindChildren() {
		navBarView = (NavBarView) findViewById(R.id.navbar_view);
		progressBarLoading = (ProgressBar) findViewById(R.id.progress_bar_comment_list);
		tipNetError = findViewById(R.id.tip_net_error);
		textCommentCount = (FontTextView) findViewById(R.id.text_comment_count);

		buttonCommentPublish = (FontTextView) findViewById(R.id.button_comment_publish);
		buttonCommentPublish.setOnClickListener(this);
		listComment = (XListView) findViewById(R.id.list_comment);
		listComment.setAdapter(commentAdapter);
		// Load-more starts on. The first result turns it off when there is no second page.
		listComment.setLoadEnable(true);
		listComment.setPullRefreshEnable(true);
		listComment.setXListViewListener(this);
	}

	private void bindData() {
		navBarView.setTitle(filmName);
		bindCommentData();
	}

	private void bindCommentData() {
		commentService.commentPaging(filmId, page, this);
	}

	public void onCommentPagingComplete(
			CommentPagingResult commentPagingResult) {
		if (commentPagingResult.ResultStatus) {
			// Dividing by 10d keeps the value a double so ceil rounds up: 25 comments give 3
			// pages, 20 give 2, and 0 give 0.
			pageTotal = (int) Math.ceil(commentPagingResult.CommentCount / 10d);
			if (page == 1) {
				listComment.setLoadEnable(true);
				// A first page replaces the list instead of appending, so a refresh or a reload
				// after publishing does not duplicate comments.
				filmComments.clear();
			}
			// This check runs after the page-1 re-enable, so a result that fits on one page (or has
			// none) leaves load-more off.
			if (page >= pageTotal) {
				listComment.setLoadEnable(false);
			}
			listComment.setVisibility(View.VISIBLE);
			textCommentCount.setText(String
					.valueOf(commentPagingResult.CommentCount));
			tipNetError.setVisibility(View.GONE);
			// Later pages append to the comments already shown, in the order the service returns
			// them.
			filmComments.addAll(commentPagingResult.FilmComments);
			commentAdapter.notifyDataSetChanged();
		} else {
			// A failed next page is asked for again by the next load-more.
			if (page > 1) {
				page--;
			}
			tipNetError.setVisibility(View.VISIBLE);
			T.showShort(this, commentPagingResult.Message);
		}
		// Both indicators are stopped on success and on failure, so whichever gesture started the
		// request ends its spinner.
		listComment.stopRefresh();
		listComment.stopLoadMore();
		progressBarLoading.setVisibility(View.GONE);
	}

	public void onRefresh() {
		page = 1;
		bindCommentData();
	}

	public void onLoadMore() {
		// With page 2 of 3 this requests page 3. At page 3 nothing is sent.
		if (page != pageTotal) {
			page++;
			bindCommentData();
		}
	}

	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.button_comment_publish:
			if (!UserService.validateLogined(this)){
				UserService.startLoginActivity(this);
				T.showShort(this, "登陆后发表评论");
				return;
			}
			Intent intent = new Intent(this, CommentPublishActivity.class);
			intent.putExtra("filmId", filmId);
			intent.putExtra("filmName", filmName);
			// The CommentList request code is what onFinish matches to recognise this screen's own
			// publish.
			startActivityForResult(intent, CommentPublishActivity.CommentPublishRequestCode.CommentList);
			break;
		}
	}

	@Override
	public void onFinish(ActivityFinishEvent finishEvent) {
		// Only a successful publish started from this screen reloads the list, from page one so
		// the new comment appears.
		if (finishEvent.requestCode == CommentPublishActivity.CommentPublishRequestCode.CommentList
				&& finishEvent.resultCode == RESULT_OK){
			page = 1;
			bindCommentData();
		}
	}

}
