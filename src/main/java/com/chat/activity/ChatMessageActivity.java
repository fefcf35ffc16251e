/*
 * Chat screen with one partner. Identities come from the launching intent and from preferences.
 * Messages load from MessageDao a page at a time into the messages list behind ChatMessageAdapter,
 * newest page first, and pull-to-refresh prepends older pages. The activity binds XXService to
 * send messages and clear the partner's notifications. Each new-message broadcast that matches
 * this conversation is appended to the list. Text and emoticons, album images and hold-to-record
 * voice clips are all built by newMessage and appended to the same list.
 */
package com.chat.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.base.BaseActivity;
import com.base.BaseApplication;
import com.chat.adapter.ChatMessageAdapter;
import com.chat.entity.MessageInfo;
import com.chat.xmpp.dao.MessageDao;
import com.chat.xmpp.dao.SessionDao;
import com.chat.xmpp.service.XXService;
import com.chat.xmpp.service.XXServiceBind;
import com.cinema.activity.R;
import com.config.XMPPConstant;
import com.utils.Base64Util;
import com.utils.PreferenceUtils;
import com.utils.StringUtil;
import com.utils.T;
import com.utils.XMPPHelper;
import com.view.NavBarView;
import com.xlistview.XListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天窗口: 历史消息(下拉加载更早), 新消息追加, 发送文字/表情、相册图片、语音
 */
public class ChatMessageActivity extends BaseActivity implements XXServiceBind.IOnServiceConnectedCallback,
		View.OnClickListener, XListView.IXListViewListener {

	private NavBarView navBarView;
	private XListView messageListView;
	private EditText inputText;
	private Button recordBtn;
	private GridView emoticonGrid;

	// 对方
	private String toId, toName, toAlias, toAvatar;
	// 自己
	private String userId, userName, userNick, userAvatar;

	/**
	 * Owned here and shared with the adapter. Every change is made in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<MessageInfo> messages;
	private ChatMessageAdapter adapter;
	private MessageDao messageDao;
	private XXServiceBind serviceBind;
	/**
	 * Null until onServiceConnected. getXxService falls back to the application-wide instance.
	 */
	private XXService xxService;

	/**
	 * The recorder is non-null only while a recording is in progress. recordStartTime is used to
	 * work out the clip length.
	 */
	private MediaRecorder recorder;
	private String recordPath;
	private long recordStartTime;

	private BroadcastReceiver newMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getBundleExtra("msg");
			MessageInfo msg = bundle == null ? null : (MessageInfo) bundle.getSerializable("msg");
			// Appends only messages whose sender is the signed-in user and whose recipient is the
			// current partner. Any other message, or an intent without the "msg" bundle, is
			// ignored.
			if (msg != null && toId != null && toId.equals(msg.ToId) && userId.equals(msg.FromId)) {
				messages.add(msg);
				adapter.notifyDataSetChanged();
				scrollToBottom();
				clearNotification();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_message);
		messageDao = new MessageDao(this);
		// initView must run first, because initData writes the title to navBarView and sets the
		// adapter on the list.
		initView();
		initData();
		// The service connects later, so the first clearNotification may find no service.
		// onServiceConnected repeats it once one is available.
		serviceBind = new XXServiceBind(this, this);
		serviceBind.bindXMPPService(new Intent(this, XXService.class));
		IntentFilter filter = new IntentFilter(XMPPConstant.ACTION_NEW_MSG);
		// From API 33 the not-exported flag is passed, so broadcasts sent by other apps are not
		// delivered.
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(newMsgReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(newMsgReceiver, filter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes initData read the new intent's partner, and a fresh message list and
		// adapter are then built for that partner.
		setIntent(intent);
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		clearNotification();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(newMsgReceiver);
		serviceBind.unbindXMPPService();
		// Releases a recording left running if the screen is destroyed mid-press.
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	@Override
	public void onServiceConnected(XXService s) {
		xxService = s;
		clearNotification();
	}

	public XXService getXxService() {
		return xxService != null ? xxService : BaseApplication.xxService;
	}

	private void initView() {
		navBarView = (NavBarView) findViewById(R.id.navbar_view);
		messageListView = (XListView) findViewById(R.id.chat_message_list);
		messageListView.setPullRefreshEnable(true);
		messageListView.setPullLoadEnable(false);
		messageListView.setXListViewListener(this);
		inputText = (EditText) findViewById(R.id.chat_input);
		recordBtn = (Button) findViewById(R.id.chat_btn_record);
		emoticonGrid = (GridView) findViewById(R.id.chat_emoticons);
		emoticonGrid.setAdapter(new EmoticonAdapter());
		emoticonGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CharSequence emoticon = XMPPHelper.convertNormalStringToSpannableString(ChatMessageActivity.this,
						BaseApplication.mEmoticons.get(position), true);
				// getSelectionStart is -1 when the field has no cursor, so the emoticon then goes
				// at the front.
				inputText.getText().insert(Math.max(inputText.getSelectionStart(), 0), emoticon);
			}
		});
		findViewById(R.id.chat_btn_voice).setOnClickListener(this);
		findViewById(R.id.chat_btn_emoticon).setOnClickListener(this);
		findViewById(R.id.chat_btn_image).setOnClickListener(this);
		findViewById(R.id.chat_btn_send).setOnClickListener(this);
		recordBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hold to talk: press starts a recording, release sends it, and cancel discards
				// it. Returning true keeps the whole gesture on the button.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					startRecord();
				else if (event.getAction() == MotionEvent.ACTION_UP)
					stopRecord(true);
				else if (event.getAction() == MotionEvent.ACTION_CANCEL)
					stopRecord(false);
				return true;
			}
		});
	}

	/** 读取聊天对象及自己的身份, 加载最近一页消息 */
	private void initData() {
		Intent intent = getIntent();
		toId = intent.getStringExtra("IdentityUserId");
		// Without the extra, the partner id is taken from the intent's data URI.
		if (toId == null && intent.getData() != null)
			toId = XMPPHelper.splitJidAndServer(intent.getData().toString());
		toName = intent.getStringExtra("IdentityUserName");
		toAlias = intent.getStringExtra("UserNickName");
		toAvatar = intent.getStringExtra("UserAvatarPath");
		userId = PreferenceUtils.getPrefString(this, "IdentityUserId", "");
		userName = PreferenceUtils.getPrefString(this, "IdentityUserName", "");
		userNick = PreferenceUtils.getPrefString(this, "UserNickName", "");
		userAvatar = PreferenceUtils.getPrefString(this, "UserAvatarPath", "");
		navBarView.setTitle(StringUtil.isNullOrEmpty(toAlias) ? toName : toAlias);

		// Offset 0 asks for the newest page. onRefresh later passes the number of messages already
		// loaded as the offset.
		messages = messageDao.findChatMessage(userId, toId, 0);
		adapter = new ChatMessageAdapter(this, messages);
		messageListView.setAdapter(adapter);
		scrollToBottom();
		clearNotification();
	}

	private void clearNotification() {
		XXService service = getXxService();
		// Needs both a service and a partner. It is called again from several places because
		// either may be missing at first.
		if (service != null && toId != null) {
			service.clearNotification(toId);
			service.resetNotificationCounter(toId);
		}
	}

	private void scrollToBottom() {
		messageListView.setSelection(messageListView.getCount() - 1);
	}

	/** 下拉: 加载更早的一页 */
	@Override
	public void onRefresh() {
		// With 20 messages loaded, the offset is 20 and the older page is inserted at index 0.
		// Selecting older.size() puts the previously first message back in view rather than
		// jumping to the top.
		List<MessageInfo> older = messageDao.findChatMessage(userId, toId, messages.size());
		messages.addAll(0, older);
		adapter.notifyDataSetChanged();
		messageListView.setSelection(older.size());
		messageListView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_btn_send:
			String content = inputText.getText().toString();
			// Whitespace-only input is not sent, but accepted input is sent untrimmed.
			if (StringUtil.isNullOrEmpty(content.trim()))
				return;
			sendMessage(newMessage(XMPPConstant.MESSAGE_TYPE_TEXT, content));
			inputText.setText("");
			break;
		case R.id.chat_btn_emoticon:
			emoticonGrid.setVisibility(emoticonGrid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.chat_btn_voice:
			// Toggles between the hold-to-record button and the text field, and hides the emoticon
			// grid in either case.
			boolean voice = recordBtn.getVisibility() != View.VISIBLE;
			recordBtn.setVisibility(voice ? View.VISIBLE : View.GONE);
			inputText.setVisibility(voice ? View.GONE : View.VISIBLE);
			emoticonGrid.setVisibility(View.GONE);
			break;
		case R.id.chat_btn_image:
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			// The picked image comes back in onActivityResult under ALBUM_BACK_DATA.
			startActivityForResult(intent, XMPPConstant.ALBUM_BACK_DATA);
			break;
		}
	}

	/**
	 * Fills both parties from the current fields and marks the message as outgoing, finished and
	 * created now. Image and voice callers then override or add fields.
	 */
	private MessageInfo newMessage(int msgType, String content) {
		MessageInfo msg = new MessageInfo();
		msg.FromId = userId;
		msg.FromName = userName;
		msg.FromAlias = userNick;
		msg.FromAvatar = userAvatar;
		msg.ToId = toId;
		msg.ToName = toName;
		msg.ToAlias = toAlias;
		msg.ToAvatar = toAvatar;
		msg.MsgType = msgType;
		msg.Content = content;
		msg.IsSend = XMPPConstant.OUTGOING;
		msg.LoadStatus = XMPPConstant.MESSAGE_STATE_FINISH_SUCCESSED;
		msg.CreateTime = System.currentTimeMillis();
		return msg;
	}

	/** 经服务保存并发送; 服务未绑定时存入离线队列 */
	private void sendMessage(MessageInfo msg) {
		XXService service = getXxService();
		// With no service the message is only written to the local database and the session list.
		// Either way it is shown in the list at once.
		if (service != null) {
			service.sendMessage(msg);
		} else {
			messageDao.addMessage(msg);
			new SessionDao(this).updateSession(msg);
		}
		appendMessage(msg);
	}

	private void appendMessage(MessageInfo msg) {
		messages.add(msg);
		adapter.notifyDataSetChanged();
		scrollToBottom();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without a URI, is ignored.
		if (requestCode == XMPPConstant.ALBUM_BACK_DATA && resultCode == Activity.RESULT_OK && data != null
				&& data.getData() != null) {
			sendImage(data);
		}
	}

	/** 相册图片: 复制原图并生成缩略图, 由适配器上传后发送 */
	private void sendImage(Intent data) {
		// The full image and its thumbnail share one millisecond-based name in two different
		// directories.
		String name = System.currentTimeMillis() + XMPPConstant.DEFAULT_IMAGE_FORMAT;
		String filePath = BaseApplication.CHAT_IMAG_PATH + File.separator + name;
		String thumPath = BaseApplication.CHAT_IMAG_THUMBNAIL_PATH + File.separator + name;
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(filePath);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0)
				out.write(buffer, 0, len);
			in.close();
			out.close();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode reads the image size without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			// Scales the longer side down to about 200 px. A 1600x1200 image gives 1600/200 = 8,
			// so the thumbnail is decoded at about 200x150. Images no larger than 399 px give 1,
			// which keeps full size.
			options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 200);
			options.inJustDecodeBounds = false;
			Bitmap thumb = BitmapFactory.decodeFile(filePath, options);
			if (thumb != null) {
				FileOutputStream thumbOut = new FileOutputStream(thumPath);
				thumb.compress(Bitmap.CompressFormat.JPEG, 80, thumbOut);
				thumbOut.close();
			} else {
				// If the copy can't be decoded, the thumbnail path falls back to the full image.
				thumPath = filePath;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure reading the URI or writing the files ends with a toast, and no message
			// is created.
			T.showShort(this, R.string.chat_image_failed);
			return;
		}
		MessageInfo msg = newMessage(XMPPConstant.MESSAGE_TYPE_IMAGE, XMPPConstant.MSG_OVERVIEW_DISPLAY_TYPE_IMAGE);
		msg.FilePath = filePath;
		msg.ThumPath = thumPath;
		// The message is stored and listed directly, not through sendMessage, with an unloading
		// state.
		msg.LoadStatus = XMPPConstant.MESSAGE_STATE_UNLOADING;
		messageDao.addMessage(msg);
		appendMessage(msg);
	}

	private void startRecord() {
		recordPath = BaseApplication.CHAT_AUDIO_PATH + File.separator + System.currentTimeMillis()
				+ XMPPConstant.DEFAULT_AUDIO_FORMAT;
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(recordPath);
			// The limit is given in seconds and converted to milliseconds. When it is reached, the
			// info listener stops and sends the clip as if the button had been released.
			recorder.setMaxDuration((int) (XMPPConstant.RECORD_AUDIO_MAX_TIME * 1000));
			recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
						stopRecord(true);
				}
			});
			recorder.prepare();
			recorder.start();
			// The clock starts only after start succeeds, so prepare time is not counted.
			recordStartTime = System.currentTimeMillis();
			recordBtn.setText(R.string.chat_record_release);
		} catch (Exception e) {
			e.printStackTrace();
			// Leaves recorder null, so the release that follows a failed start makes stopRecord
			// return at once.
			releaseRecorder();
			T.showShort(this, R.string.chat_record_failed);
		}
	}

	private void releaseRecorder() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// 录音时间过短时stop会失败
			}
			recorder.release();
			recorder = null;
		}
		// The button label is restored whether or not the recording succeeded.
		recordBtn.setText(R.string.chat_record_hold);
	}

	/** 结束录音; send为true且时长足够时发送 */
	private void stopRecord(boolean send) {
		// Nothing is recording, for example after a failed start or when the max-duration stop
		// already ran.
		if (recorder == null)
			return;
		// Measures the length before releasing, capped at the maximum. A 2.4 s hold gives PlayTime
		// 2, and anything that rounds to 0 still reports 1.
		float seconds = Math.min((System.currentTimeMillis() - recordStartTime) / 1000f,
				XMPPConstant.RECORD_AUDIO_MAX_TIME);
		// Stopping and releasing first finalises the file before it is read or deleted.
		releaseRecorder();
		File file = new File(recordPath);
		// A cancelled or too-short clip is deleted. The toast appears only when the user meant to
		// send it.
		if (!send || seconds < XMPPConstant.RECORD_AUDIO_TOO_SHORT) {
			file.delete();
			if (send)
				T.showShort(this, R.string.chat_record_too_short);
			return;
		}
		try {
			MessageInfo msg = newMessage(XMPPConstant.MESSAGE_TYPE_AUDIO, XMPPConstant.MSG_OVERVIEW_DISPLAY_TYPE_AUDIO);
			// The clip goes both as Base64 content for sending and as a local path for playback.
			msg.AudioContent = Base64Util.encodeBase64File(recordPath);
			msg.FilePath = recordPath;
			msg.PlayTime = Math.max(1, Math.round(seconds));
			sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			T.showShort(this, R.string.chat_record_failed);
		}
	}

	/** 表情选择 */
	private class EmoticonAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return BaseApplication.mEmoticons.size();
		}

		@Override
		public Object getItem(int position) {
			return BaseApplication.mEmoticons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(ChatMessageActivity.this);
				// A 32 dp square converted to pixels, for example 64 px at density 2.
				int size = (int) (32 * getResources().getDisplayMetrics().density);
				imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			}
			// The icon is looked up by the emoticon's string. A missing or zero id leaves the
			// view's current image unchanged.
			Integer resId = BaseApplication.mEmoticonsId.get(BaseApplication.mEmoticons.get(position));
			if (resId != null && resId != 0)
				imageView.setImageResource(resId);
			return imageView;
		}
	}
}
