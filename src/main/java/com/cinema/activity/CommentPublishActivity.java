/*
 * Lets a logged-in user write a comment of up to 130 characters for a film named by intent extras
 * and send it through CommentService. A text watcher keeps a remaining-characters counter and cuts
 * off longer text. Submit checks login, shows a progress dialog and passes the text to
 * commentPublishForFilm with this activity as the callback. On success the callback sets RESULT_OK
 * and finishes so the caller can reload. On failure the screen stays open with the message shown.
 */
package com.cinema.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.app.results.CommentPublishResult;
import com.base.BaseActivity;
import com.base.BaseApplication;
import com.cinema.services.CommentService;
import com.cinema.services.UserService;
import com.utils.DialogUtil;
import com.utils.T;
import com.widget.controls.FontTextView;

public class CommentPublishActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher, CommentService.OnCommentPublishListener {
	/**
	 * Request codes for callers of this activity. CommentListActivity compares against CommentList
	 * when it gets a finish event.
	 */
	public static class CommentPublishRequestCode{
		public static final int FilmDetails = 1;
		public static final int CommentList = 2;			
	}
	
	private FontTextView textViewNavbarTitle;
	private FontTextView textViewCommentCounter;
	private EditText editTextContent;
	private View buttonBack;
	private View buttonSubmit;

	private String filmId;
	private String filmName;
	private CommentService commentService;

	/**
	 * Created once in bindChildren, shown on each submit and cancelled in the callback whether the
	 * publish succeeded or not.
	 */
	private Dialog dialogCommentSendLoading;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_comment_publish);
		initialize();
		bindChildren();
		bindData();
	}

	private void initialize() {
		Intent intent =getIntent();
		filmId = intent.getStringExtra("filmId");
		filmName = intent.getStringExtra("filmName");	
		commentService = new CommentService(this);
	}

	private void bindChildren() {
		dialogCommentSendLoading = DialogUtil.getProgressDialog(this, "正在处理中");
		buttonBack = findViewById(R.id.button_back);
		buttonBack.setOnClickListener(this);
		buttonSubmit = findViewById(R.id.button_submit);
		buttonSubmit.setOnClickListener(this);
		textViewNavbarTitle = (FontTextView) findViewById(R.id.comment_publish_title);
		textViewCommentCounter = (FontTextView) findViewById(R.id.comment_publish_counter);
		editTextContent = (EditText) findViewById(R.id.comment_publish_content);
		editTextContent.setTypeface(BaseApplication.typeFaceGlobal);
		editTextContent.addTextChangedListener(this);
	}

	private void bindData() {
		textViewNavbarTitle.setText(filmName);
	}

	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.button_back:
			finish();
			break;
		case R.id.button_submit:
			if(!UserService.validateLogined(this)){
				UserService.startLoginActivity(this);
				T.showShort(this, "请先登陆后再操作");
				return;
			}
			dialogCommentSendLoading.show();
			String content = editTextContent.getText().toString();
			commentService.commentPublishForFilm(filmId, null, content, this);
			break;
		}		
	}

	public void onCommentPublishComplete(CommentPublishResult result) {
		if(result.ResultStatus){
			// The result is set before finish so that it reaches the launching activity.
			this.setResult(RESULT_OK);
			finish();
		}
		
		// The service message is shown on failure and on success, and the dialog is cancelled in
		// both cases, even after finish.
		T.showShort(this, result.Message);
		dialogCommentSendLoading.cancel();
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		int length = text.length();
		// Example: 125 characters leave 5, which shows in red. 120 characters leave 10, which
		// stays grey.
		int lengthRemaining = 130- length;
		// Pasting 140 characters trims the text to 130. The re-entered call then shows 0
		// remaining.
		if (length > 130) {
			// setText re-enters this method, which updates the counter
			editTextContent.setText(text.substring(0, 130));
			return;
		}
		if (lengthRemaining < 10) {
			textViewCommentCounter.setTextColor(Color.parseColor("#cc0000"));
		} else {
			textViewCommentCounter.setTextColor(Color.parseColor("#999999"));
		}
		textViewCommentCounter.setText(String.valueOf(lengthRemaining));
	}
}
