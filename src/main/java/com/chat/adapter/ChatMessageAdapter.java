/*
 * Binds a list of chat messages to two row layouts, one for outgoing and one for incoming
 * messages, and shows each message as text, an image or a voice clip with its timestamp, avatar
 * and delivery label. Binding a row also has side effects. Images with a local file are uploaded,
 * available thumbnails are loaded, and voice content is decoded to a file. Outgoing messages that
 * are ready are sent through XXService, and unread incoming messages are marked read in the
 * MessageDao. Clicks are routed through the adapter, which uses the row position stored in view
 * tags to open a profile, play voice through a MediaPlayer with a frame animation, retry an image,
 * or open an image viewer. The fields index and msg, the static animation map and playingPath are
 * state shared by these methods.
 */
package com.chat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.base.BaseApplication;
import com.chat.activity.ChatMessageActivity;
import com.chat.activity.HomePageActivity;
import com.chat.entity.Entity;
import com.chat.entity.MessageInfo;
import com.chat.xmpp.dao.MessageDao;
import com.chat.xmpp.service.XXService;
import com.cinema.activity.FilmPhotoDetailsActivity;
import com.cinema.activity.R;
import com.cinema.entity.FilmPhoto;
import com.cinema.model.UploadImageModel;
import com.config.XMPPConstant;
import com.evnodor.AsyncDataLoader;
import com.evnodor.AsyncImageLoader;
import com.evnodor.BitmapLoadCallback;
import com.evnodor.ILoadDataCallback;
import com.utils.DateUtils;
import com.utils.FastJsonUtil;
import com.utils.FileUtil;
import com.utils.ImageUtils;
import com.utils.PreferenceUtils;
import com.utils.StringUtil;
import com.view.EmoticonsTextView;
import com.view.HandyTextView;
import com.view.ImageCircleView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 消息列表适配器
 * 
 */
@SuppressLint({ "ViewTag", "HandlerLeak" })
public class ChatMessageAdapter extends BaseAdapter implements
		View.OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private MessageDao messageDao;
	private AsyncImageLoader imageLoader;
	private AsyncDataLoader dataLoader;
	private XXService xxService;
	// Created in the constructor. startVoicePlay replaces it for each clip, and it is set to null
	// after each stop and release.
	private MediaPlayer mMediaPlayer;
	// Position of the row being bound. fillHolderMessage writes it into the clickable views' tags,
	// and onClick reads it back to find the message.
	private int index;
	String fromAvatar;
	String toAvatar;
	Map<String, Object> params;
	String requestUrl;
	// Replaced in the constructor by the caller's own list object, so every count, type and row
	// lookup reads that list directly.
	List<MessageInfo> list = new ArrayList<MessageInfo>();
	MessageInfo msg;
	ViewHolder hodler;
	protected List<? extends Entity> messageList = new ArrayList<Entity>();
	// Holds the result of the most recent upload. Every upload callback overwrites it.
	private AsyncDataLoader.RequestResult infoResult;
	// Set true when startVoicePlay starts playback, and cleared on every stop path. The completion
	// listener only releases the player while it is true.
	private boolean playState = false;
	// 音频动画队列
	private static volatile HashMap<String, AnimationDrawable> audioPathAnimMap = new HashMap<String, AnimationDrawable>();
	// FilePath of the clip that is playing. It is null before the first playback and "" after a
	// stop. It is static, so it is shared with the audio map across adapter instances.
	private static String playingPath = null;
	/**
	 * 音频播放动画控制
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				AnimationDrawable anim1 = (AnimationDrawable) msg.obj;
				if (anim1 != null && anim1.isRunning()) {
					anim1.stop();
					anim1.selectDrawable(0); // 选择第一帧
				}
				break;
			case 1:
				AnimationDrawable anim = (AnimationDrawable) msg.obj;
				if (anim != null) {
					// AnimationDrawable.start does nothing while the animation is running, so
					// stopping it first makes a tapped clip's animation restart from the
					// beginning.
					anim.stop();
					anim.start();
				}

				break;
			}
		}
	};

	// The context must be a ChatMessageActivity, because it is cast to get the XMPP service.
	// toAvatar comes from the last message, so an empty list leaves it null and incoming rows then
	// show the default head.
	public ChatMessageAdapter(Activity context, List<MessageInfo> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		messageDao = new MessageDao(context);
		xxService = ((ChatMessageActivity) context).getXxService();
		mMediaPlayer = new MediaPlayer();
		this.dataLoader = new AsyncDataLoader();
		imageLoader = new AsyncImageLoader();
		fromAvatar = PreferenceUtils.getPrefString(context, "UserAvatarPath",
				"");

		if (list.size() > 0) {
			MessageInfo msgInfo = list.get(list.size() - 1);
			toAvatar = msgInfo.ToAvatar;
		}
	}

	/**
	 * 获取对象数量
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * 获取对象
	 */
	@Override
	public Object getItem(int position) {
		// An out-of-range position returns null instead of throwing.
		if (position >= getCount() || position < 0) {
			return null;
		}
		return list.get(position);
	}

	/**
	 * 获取ID
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取视图类型
	 */
	@Override
	public int getItemViewType(int position) {
		// Outgoing messages map to type 0, the send template. Every other IsSend value maps to
		// type 1. Together with getViewTypeCount of 2, this makes a recycled view always come from
		// the same template as the row it is reused for.
		return list.get(position).IsSend == XMPPConstant.OUTGOING ? 0 : 1;
	}

	/**
	 * 获取视图类型数量
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * 加载View
	 */
	@SuppressLint("ViewTag")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// index and msg are fields, not locals. fillHolderMessage writes index into the view tags,
		// and passes msg on to loadVoice, so both must be set before the holder is filled.
		index = position;
		msg = list.get(position);
		// A new row inflates the template for its type and caches its child views in a ViewHolder
		// stored as the view's tag. A recycled row just gets that holder back.
		if (convertView == null && inflater != null) {
			hodler = new ViewHolder();
			if (getItemViewType(position) == 0) {
				convertView = inflater.inflate(
						R.layout.message_group_send_template, null);
			} else {
				convertView = inflater.inflate(
						R.layout.message_group_receive_template, null);
			}
			hodler.message_layout_timecontainer = (RelativeLayout) convertView
					.findViewById(R.id.message_layout_timecontainer);
			hodler.message_timestamp_layout = (LinearLayout) convertView
					.findViewById(R.id.message_timestamp_layout);
			hodler.message_timestamp_htv_time = (HandyTextView) convertView
					.findViewById(R.id.message_timestamp_htv_time);
			hodler.message_layout_contentcontainer = (RelativeLayout) convertView
					.findViewById(R.id.message_layout_contentcontainer);
			hodler.message_layout_usercontainer = (LinearLayout) convertView
					.findViewById(R.id.message_layout_usercontainer);
			hodler.message_iv_userphoto = (ImageCircleView) convertView
					.findViewById(R.id.message_iv_userphoto);
			hodler.message_layout_messagecontainer = (RelativeLayout) convertView
					.findViewById(R.id.message_layout_messagecontainer);
			hodler.message_etv_msgtext = (EmoticonsTextView) convertView
					.findViewById(R.id.message_etv_msgtext);
			hodler.message_iv_msgvoice = (ImageView) convertView
					.findViewById(R.id.message_iv_msgvoice);
			hodler.message_iv_msgimage = (ImageView) convertView
					.findViewById(R.id.message_iv_msgimage);
			hodler.message_layout_loading = (RelativeLayout) convertView
					.findViewById(R.id.message_layout_loading);
			hodler.message_layout_statuscontainer = (LinearLayout) convertView
					.findViewById(R.id.message_layout_statuscontainer);
			hodler.message_htv_size = (HandyTextView) convertView
					.findViewById(R.id.message_htv_size);
			hodler.message_htv_status = (HandyTextView) convertView
					.findViewById(R.id.message_htv_status);
			hodler.message_iv_status = (ImageView) convertView
					.findViewById(R.id.message_iv_status);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		fillHolderMessage(hodler, msg);

		// Only the stored record is marked read, 200 ms later. msg.DeliveryStatus in memory is not
		// changed here.
		if (msg.IsSend == XMPPConstant.INCOMING && msg.DeliveryStatus == XMPPConstant.DS_NEW) {
			markAsReadDelayed(msg.MsgId, 200);
		}
		return convertView;
	}

	// One holder per inflated row. It is reused for any message of the same view type, which is
	// why fillHolderMessage first resets every optional view.
	private static class ViewHolder {
		RelativeLayout message_layout_timecontainer;
		LinearLayout message_timestamp_layout;
		HandyTextView message_timestamp_htv_time;
		RelativeLayout message_layout_contentcontainer;
		LinearLayout message_layout_usercontainer;
		ImageCircleView message_iv_userphoto;
		RelativeLayout message_layout_messagecontainer;
		EmoticonsTextView message_etv_msgtext;
		ImageView message_iv_msgvoice;
		ImageView message_iv_msgimage;
		RelativeLayout message_layout_loading;
		LinearLayout message_layout_statuscontainer;
		HandyTextView message_htv_size;
		HandyTextView message_htv_status;
		ImageView message_iv_status;
	}

	// Hides the text, voice, image, loading, status and size views first, because a recycled
	// holder may still show them from another message. It then shows only the views this message's
	// type needs.
	private void fillHolderMessage(final ViewHolder holder, MessageInfo msg) {
		// 初始化
		holder.message_etv_msgtext.setVisibility(View.GONE);
		holder.message_iv_msgvoice.setVisibility(View.GONE);
		holder.message_iv_msgimage.setVisibility(View.GONE);
		holder.message_layout_loading.setVisibility(View.GONE);
		holder.message_htv_status.setVisibility(View.GONE);
		holder.message_htv_size.setVisibility(View.GONE);
		holder.message_layout_messagecontainer.setTag(index);
		holder.message_timestamp_layout.setVisibility(View.VISIBLE);

		if (msg.CreateTime != 0) {
			holder.message_timestamp_htv_time.setText(DateUtils.formatDate(
					context, msg.getCreateTime()));
		}

		String avatarPath = "";
		// Outgoing rows use the user's own avatar from preferences, and all other rows use the
		// peer avatar taken in the constructor.
		if (msg.IsSend == XMPPConstant.OUTGOING) {
			avatarPath = fromAvatar;
		} else {
			avatarPath = toAvatar;
		}

		if (!StringUtil.isNullOrEmpty(avatarPath)) {
			// The load is asynchronous. A null bitmap falls back to the default head, the same as
			// an empty path.
			imageLoader.loadBitmap(holder.message_iv_userphoto, avatarPath,
					new BitmapLoadCallback() {
						@Override
						public void onObtainBitmap(Bitmap bitmap,
								ImageView imageView, String imageUrl) {
							if (bitmap != null)
								imageView.setImageBitmap(bitmap);
							else
								imageView
										.setImageResource(R.drawable.ic_default_head);
						}
					});
		} else {
			holder.message_iv_userphoto.setImageResource(R.drawable.ic_default_head);
		}
		holder.message_iv_userphoto.setTag(index);

		// An outgoing message still in the new delivery state gets the visible "未送达" label. Other
		// rows keep it hidden from the reset above.
		if (msg.IsSend == XMPPConstant.OUTGOING && msg.getDeliveryStatus() == XMPPConstant.DS_NEW) {
			holder.message_htv_status.setVisibility(View.VISIBLE);
			holder.message_htv_status
					.setBackgroundResource(R.drawable.bg_message_status_sended);
			holder.message_htv_status.setText("未送达");
		}

		// 文本信息
		if (msg.MsgType == XMPPConstant.MESSAGE_TYPE_TEXT) {
			holder.message_etv_msgtext.setVisibility(View.VISIBLE);
			holder.message_etv_msgtext.setText(msg.Content);
		}
		// 图片信息
		else if (msg.MsgType == XMPPConstant.MESSAGE_TYPE_IMAGE) {
			holder.message_iv_msgimage.setVisibility(View.VISIBLE);
			holder.message_layout_loading.setVisibility(View.VISIBLE);
			holder.message_iv_msgimage.setTag(index);
			holder.message_iv_msgimage
					.setImageResource(R.drawable.img_message_default);
			// LoadStatus as used in this class: 0 means waiting to upload, 1 means the upload is
			// under way (the row keeps its loading view), 2 means the image is available, 3 means
			// the upload failed (a tap retries it), and 4 means loading failed (a tap reloads).
			if (msg.LoadStatus == XMPPConstant.MESSAGE_STATE_UNLOADING) {
				// An upload starts only when a local file path exists. Without one, the
				// placeholder stays and the spinner is hidden.
				if (!StringUtil.isNullOrEmpty(msg.FilePath)) {
					// 上传图片
					uploadImage(msg, holder.message_iv_msgimage,
							holder.message_layout_loading);
				} else {
					holder.message_layout_loading.setVisibility(View.GONE);
				}
			} else if (msg.LoadStatus == XMPPConstant.MESSAGE_STATE_FINISH_SUCCESSED) {
				// 加载图片
				loadImage(msg, holder.message_iv_msgimage,
						holder.message_layout_loading);
			} else if (msg.LoadStatus != XMPPConstant.MESSAGE_STATE_LOADING) {
				// Covers the failure states, which show the error image and no spinner. The
				// uploading state skips every branch and keeps the spinner and placeholder.
				holder.message_iv_msgimage
						.setImageResource(R.drawable.img_message_error);
				holder.message_layout_loading.setVisibility(View.GONE);
			}
		}
		// 音频信息
		else if (msg.MsgType == XMPPConstant.MESSAGE_TYPE_AUDIO) {
			holder.message_iv_msgvoice.setVisibility(View.VISIBLE);
			holder.message_iv_msgvoice.setTag(index);
			if (msg.IsSend == XMPPConstant.INCOMING) {
				holder.message_iv_msgvoice
						.setBackgroundDrawable(context.getResources()
								.getDrawable(R.anim.voice_play_receive));
			} else {
				holder.message_iv_msgvoice
						.setBackgroundDrawable(context.getResources()
								.getDrawable(R.anim.voice_play_send));
			}
			holder.message_htv_size.setVisibility(View.VISIBLE);
			holder.message_htv_size.setText(String.valueOf(msg.PlayTime) + "s");
			// Decodes when the path is empty or its file is missing. The decode runs synchronously
			// during binding.
			if (!FileUtil.isFileExists(msg.FilePath)
					|| StringUtil.isNullOrEmpty(msg.FilePath)) {
				// 解码音频文件
				loadVoice(msg);
			}
		}
		// 设置点击事件
		holder.message_iv_userphoto.setOnClickListener(this);
		// All four views share this adapter as listener. onClick tells them apart by view id and
		// finds the message through the tag set above.
		holder.message_layout_messagecontainer.setOnClickListener(this);
		holder.message_iv_msgimage.setOnClickListener(this);
		holder.message_iv_msgvoice.setOnClickListener(this);
		// 发送
		if (msg.IsSend == XMPPConstant.OUTGOING && msg.DeliveryStatus == XMPPConstant.DS_NEW
				&& msg.LoadStatus == XMPPConstant.MESSAGE_STATE_FINISH_SUCCESSED) {
			// Checked on every bind. An outgoing message that stays in the new delivery state with
			// the available load state is passed to sendMessage each time its row is bound. After
			// a successful upload, the upload callback also sends it directly.
			if (xxService != null) {
				xxService.sendMessage(msg);
			}
		}
	}

	/**
	 * 设置已读
	 * 
	 * @param id
	 * @param delay
	 *            延迟xx毫秒
	 */
	private void markAsReadDelayed(final long id, int delay) {
		// The Handler uses the calling thread's looper, so the DAO update runs on that thread
		// after the delay.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				messageDao.updateMessageReaded(id);
			}
		}, delay);
	}

	/**
	 * 加载图片
	 */
	public void loadImage(final MessageInfo msgInfo, ImageView msgImgView,
			final RelativeLayout loadingLayout) {
		// A decodable local thumbnail is shown at once and leaves LoadStatus unchanged. Otherwise
		// the thumbnail is fetched from ThumUrl, and the callback records available or load-failed
		// and hides the spinner. The two ThumUrl branches do the same thing.
		if (!StringUtil.isNullOrEmpty(msgInfo.ThumPath)) {
			Bitmap bitmap = ImageUtils.getBitmapFromFile(msgInfo.ThumPath);
			if (bitmap != null) {
				msgImgView.setImageBitmap(bitmap);
				loadingLayout.setVisibility(View.GONE);
			} else {
				if (!StringUtil.isNullOrEmpty(msgInfo.ThumUrl)) {
					imageLoader.loadBitmap(msgImgView, msgInfo.ThumUrl,
							new BitmapLoadCallback() {
								@Override
								public void onObtainBitmap(Bitmap bitmap,
										ImageView imageView, String imageUrl) {
									if (bitmap != null) {
										imageView.setImageBitmap(bitmap);
										msgInfo.LoadStatus = XMPPConstant.MESSAGE_STATE_FINISH_SUCCESSED;
									} else {
										imageView
												.setImageResource(R.drawable.img_message_error);
										msgInfo.LoadStatus = XMPPConstant.MESSAGE_STATE_LOAD_FAILED;
									}
									loadingLayout.setVisibility(View.GONE);
								}
							});
				}
			}
		} else {
			if (!StringUtil.isNullOrEmpty(msgInfo.ThumUrl)) {
				imageLoader.loadBitmap(msgImgView, msgInfo.ThumUrl,
						new BitmapLoadCallback() {
							@Override
							public void onObtainBitmap(Bitmap bitmap,
									ImageView imageView, String imageUrl) {
								if (bitmap != null) {
									imageView.setImageBitmap(bitmap);
									msgInfo.LoadStatus = XMPPConstant.MESSAGE_STATE_FINISH_SUCCESSED;
								} else {
									imageView
											.setImageResource(R.drawable.img_message_error);
									msgInfo.LoadStatus = XMPPConstant.MESSAGE_STATE_LOAD_FAILED;
								}
								loadingLayout.setVisibility(View.GONE);
							}
						});
			}
		}
	}

	/**
	 * 上传图片
	 */
	private void uploadImage(final MessageInfo msgInfo,
			final ImageView msgImgView, final RelativeLayout loadingLayout) {
		requestUrl = "http://chat.example:2333//Chat/uploadImage";
		params = new HashMap<String, Object>();
		File img = new File(msgInfo.FilePath);
		msgInfo.LoadStatus = XMPPConstant.MESSAGE_STATE_LOADING; // 上传中, 行再次绑定时不再重复上传
		// Uploads the file as the "Image" part. The callback then updates the message's state,
		// URLs and view.
		dataLoader.uploadSubmit(requestUrl, null, "Image", img,
				new ILoadDataCallback() {
					@Override
					public void onLoadComplete(AsyncDataLoader.RequestResult result) {
						infoResult = result;
						msgInfo.LoadStatus = XMPPConstant.MESSAGE_STATE_UNLOADING; // 上传已结束, 下面按结果设置状态
						if (infoResult.status == AsyncDataLoader.ResultStatus.SUCCESS) {
							if (infoResult.result != null) {
								// On success the response is parsed into an UploadImageModel. A
								// null result or failed parse leaves the state as set just above,
								// so the next bind of this row uploads again.
								UploadImageModel uploadImageModel = FastJsonUtil
										.parseObject(infoResult.result,
												UploadImageModel.class);
								if (uploadImageModel != null) {
									if (uploadImageModel.Result) {
										// The original image URL becomes FileUrl, which the viewer
										// opens. The middle-size URL becomes ThumUrl, which
										// loadImage can fall back to.
										msgInfo.LoadStatus = XMPPConstant.MESSAGE_STATE_FINISH_SUCCESSED;
										msgInfo.FileUrl = uploadImageModel.OriginalImagePath;
										msgInfo.ThumUrl = uploadImageModel.MiddleImagePath;
										// Fetches the service again if it was null, so a service
										// that became available after construction can still send
										// the message.
										if (xxService == null)
											xxService = ((ChatMessageActivity) context)
													.getXxService();
										if (xxService != null) {
											xxService.sendMessage(msgInfo);
										}
									} else {
										msgInfo.LoadStatus = XMPPConstant.MESSAGE_STATE_UNLOAD_FAILED;
									}
									loadImage(msgInfo, msgImgView, loadingLayout);
								}
							}
						} else if (infoResult.status == AsyncDataLoader.ResultStatus.ERROR) {
							msgInfo.LoadStatus = XMPPConstant.MESSAGE_STATE_UNLOAD_FAILED;
							msgImgView
									.setImageResource(R.drawable.img_message_error);
						} else if (infoResult.status == AsyncDataLoader.ResultStatus.NETERROR) {
							msgInfo.LoadStatus = XMPPConstant.MESSAGE_STATE_UNLOAD_FAILED;
							msgImgView
									.setImageResource(R.drawable.img_message_error);
						} else if (infoResult.status == AsyncDataLoader.ResultStatus.UNAUTHORIZED) {
							// An unauthorized result only records the failure. Unlike the error
							// branches, it leaves the image view as it was.
							msgInfo.LoadStatus = XMPPConstant.MESSAGE_STATE_UNLOAD_FAILED;
						}
						// Every outcome is saved, including the new URLs and status, and the
						// spinner is hidden.
						messageDao.updateMessage(msgInfo);
						loadingLayout.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * 加载语音
	 */

	public void loadVoice(MessageInfo msg) {
		// 将Base64音频内容解码为录音文件
		String path = BaseApplication.CHAT_AUDIO_PATH + File.separator
				+ System.currentTimeMillis() + ".amr";
		// Each call writes a new .amr file named by the current time in milliseconds. With empty
		// AudioContent, nothing changes.
		if (!StringUtil.isNullOrEmpty(msg.AudioContent)) {
			FileUtil.decoderBase64File(msg.AudioContent, path);
			// On success FilePath points at the decoded file. On failure the message is marked
			// load-failed, which makes startVoicePlay decode again when tapped.
			if (FileUtil.isFileExists(path)) {
				msg.FilePath = path;
				messageDao.updateMessage(msg);
			} else {
				msg.LoadStatus = XMPPConstant.MESSAGE_STATE_LOAD_FAILED;
				messageDao.updateMessage(msg);
			}
		}
	}

	// Stops and forgets the animation for path only if it is running, and clears playingPath when
	// it matches. It does not touch the MediaPlayer.
	public void stopVoicePlayAnim(String path) {
		if (path != null) {
			playState = false;
			if (audioPathAnimMap.containsKey(path)) {
				AnimationDrawable anim1 = audioPathAnimMap.get(path);
				if (anim1 != null && anim1.isRunning()) {
					anim1.stop();
					anim1.selectDrawable(0); // 选择第一帧
					audioPathAnimMap.remove(path);
				}
			}
			if (playingPath != null && playingPath.equals(path)) {
				playingPath = "";
			}
		}
	}

	public void startVoicePlay(final MessageInfo msgInfo,
			final AnimationDrawable animationDrawable) {
		// Decodes again before playing when an earlier decode failed or no file path exists.
		if (msgInfo.LoadStatus == XMPPConstant.MESSAGE_STATE_LOAD_FAILED
				|| StringUtil.isNullOrEmpty(msgInfo.FilePath)) {
			// 解码音频文件
			loadVoice(msgInfo);
		}
		try {
			// A tap while a clip is playing stops and releases the player and stops that clip's
			// animation. If the tapped clip is the one that was playing, the method returns there,
			// so a second tap works as stop. A different clip goes on to start.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
				playState = false;
				if (audioPathAnimMap.containsKey(playingPath)) {
					AnimationDrawable anim1 = audioPathAnimMap
							.get(playingPath);
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = anim1;
					mHandler.sendMessage(msg);
					audioPathAnimMap.remove(playingPath);
				}
				if (playingPath.equals(msgInfo.FilePath)) {
					playingPath = "";
					return;
				} else {
					playingPath = "";
				}
			}
			// The animation is stored under the file path before playback, so the completion
			// listener and stopVoicePlayAnim can find it.
			audioPathAnimMap.put(msgInfo.FilePath, animationDrawable);
			playingPath = msgInfo.FilePath;
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(msgInfo.FilePath);
			// prepare is synchronous and blocks until the file is ready. An IOException from a bad
			// file is caught and printed below.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			playState = true;
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = animationDrawable;
			mHandler.sendMessage(msg);
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The listener acts only while playState is true. It releases the player,
					// stops the clip's animation and clears playingPath.
					if (playState) {
						playState = false;
						mMediaPlayer.stop();
						mMediaPlayer.release();
						mMediaPlayer = null;
						if (audioPathAnimMap.containsKey(msgInfo.FilePath)) {
							AnimationDrawable anim1 = audioPathAnimMap
									.get(msgInfo.FilePath);
							Message msg = Message.obtain();
							msg.what = 0;
							msg.obj = anim1;
							mHandler.sendMessage(msg);
							audioPathAnimMap.remove(msgInfo.FilePath);
						}
						if (playingPath != null
								&& playingPath.equals(msgInfo.FilePath)) {
							playingPath = "";
						}
					}
				}
			});
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The tag holds the Integer position written by fillHolderMessage, so toString then
		// valueOf gives it back.
		int position = Integer.valueOf(v.getTag().toString());
		final MessageInfo msgInfo = list.get(position);
		switch (v.getId()) {
		// 头像点击
		case R.id.message_iv_userphoto:
			// Only rows that are not outgoing open a profile. UUID.fromString throws for an id
			// that is not a UUID, and the catch then skips opening the page.
			if (msgInfo.IsSend != XMPPConstant.OUTGOING) {
				String userId = "";
				try {
					if (msgInfo.IsSend == XMPPConstant.OUTGOING) {
						userId = msgInfo.FromId;
					} else {
						userId = msgInfo.ToId;
					}
					if (UUID.fromString(userId) != null) {
						Intent intent = new Intent(context,
								HomePageActivity.class);
						intent.putExtra("userId", userId);
						context.startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// 音频信息点击
		case R.id.message_layout_messagecontainer:
			if (msgInfo.MsgType == XMPPConstant.MESSAGE_TYPE_AUDIO) {
				// The voice view's background was set to a voice animation in fillHolderMessage,
				// so casting it to AnimationDrawable gives the animation to run.
				AnimationDrawable animationDrawable = (AnimationDrawable) v
						.findViewById(R.id.message_iv_msgvoice)
						.getBackground();
				startVoicePlay(msgInfo, animationDrawable);
			}
			break;
		// 图片信息点击
		case R.id.message_iv_msgimage:
			ImageView msgImgView = (ImageView) v;
			// The spinner is a sibling of the image view, so it is found through the parent
			// layout.
			RelativeLayout loadingLayout = (RelativeLayout) ((RelativeLayout) v
					.getParent())
					.findViewById(R.id.message_layout_loading);
			// Upload-failed retries the upload only when a local file exists. Load-failed reloads
			// the thumbnail. Any other state opens the viewer with one photo at index 0, if
			// FileUrl is set.
			if (msgInfo.LoadStatus == XMPPConstant.MESSAGE_STATE_UNLOAD_FAILED) {
				if (!StringUtil.isNullOrEmpty(msgInfo.FilePath)) {
					loadingLayout.setVisibility(View.VISIBLE);
					// 上传图片
					uploadImage(msgInfo, msgImgView, loadingLayout);
				}
			} else if (msgInfo.LoadStatus == XMPPConstant.MESSAGE_STATE_LOAD_FAILED) {
				loadingLayout.setVisibility(View.VISIBLE);
				// 加载图片
				loadImage(msgInfo, msgImgView, loadingLayout);
			} else {
				// 图片点击
				if (!StringUtil.isNullOrEmpty(msgInfo.FileUrl)) {
					List<FilmPhoto> filmPhotos = new ArrayList<FilmPhoto>();
					FilmPhoto filmPhoto = new FilmPhoto();
					filmPhoto.Path = msgInfo.FileUrl;
					filmPhoto.MinPath = msgInfo.ThumUrl;
					filmPhotos.add(filmPhoto);
					Intent intent = new Intent();
					intent.setClass(context, FilmPhotoDetailsActivity.class);
					intent.putExtra("index", 0);
					intent.putExtra("filmPhotos", (Serializable) filmPhotos);
					intent.putExtra("filmName", "与" + msgInfo.ToAlias + "聊天图片");
					context.startActivity(intent);
				}
			}
			break;
		}
	}
}
