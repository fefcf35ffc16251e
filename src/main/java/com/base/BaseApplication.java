/*
 * Process-wide state and startup for the app: onCreate builds the user service, image loader,
 * font, crash handler, bitmap caches, emoticon table, location client and storage directories, and
 * fills static fields that other classes read directly. Static accessors serve three
 * soft-reference bitmap caches that fall back to reading files under the paths set by
 * createFilePath, so they work only after onCreate has run. A registry keyed by activity class
 * name lets callers finish an activity by its class. A Handler created with the Application object
 * drives a repeating login check that runs from beginLoginValidateListener until
 * endLoginValidateListener or until the server rejects a logged-in user.
 */
package com.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.app.results.AppResultBase;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.chat.entity.Contact;
import com.chat.xmpp.service.XXService;
import com.cinema.activity.R;
import com.cinema.services.UserService;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.utils.CrashHandler;
import com.utils.FileUtil;
import com.utils.ImageUtils;
import com.utils.L;
import com.utils.PreferenceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;

public class BaseApplication extends Application {

	public static XMPPConnection xmppConnection;
	public static XXService xxService;
	public static Context mainActivity;

	// 系统默认的字体
	public static Typeface typeFaceGlobal;

	// 静态变量，系统所有activity
	private static Map<String, Activity> activities = Collections.synchronizedMap(new HashMap<String, Activity>());

	/**
	 * Keeps at most one activity per class name: a newer instance of the same class replaces the
	 * older one in the map without finishing it, and null is ignored.
	 */
	public static void putActivity(Activity _instance) {
		if (_instance == null)
			return;
		String key = _instance.getClass().getName();
		if (activities.containsKey(key))
			activities.remove(key);
		activities.put(key, _instance);
	}

	/**
	 * Finishes the registered instance of the given class if one is present; the entry is kept, so
	 * it still points at the finished activity until putActivity replaces it.
	 */
	public static void finishActivity(Class<?> key) {
		String k = key.getName();
		if (activities.containsKey(k)) {
			Activity value = activities.get(k);
			value.finish();
		}
	}

	// 用于存储的表情
	public static List<String> mEmoticons = new ArrayList<String>();
	/**
	 * Maps each emoticon token such as "[zemo1]" to its drawable resource id; filled in onCreate.
	 */
	public static Map<String, Integer> mEmoticonsId = new HashMap<String, Integer>();
	/**
	 * zemo表情
	 */
	public static List<String> mEmoticons_Zemoji = new ArrayList<String>();

	/*
	 * 保存相关路径变量
	 */
	public static String FILE_PATH; // 附件路径
	public static String SAVE_PATH; // 基本路径
	public static String IMAG_PATH; // 图片下载相关
	public static String IMAG_THUMBNAIL_PATH; // 图片缩略图路径
	public static String AUDIO_PATH; // 录音保存路径
	public static String AVATAR_PATH; // 头像保存路径
	public static String STATUS_PATH; // 说说配图
	public static String CACHE_PATH; // 缓存路径
	public static String UPDATE_PATH; // 更新

	/**
	 * Chat media directories under SAVE_PATH/chat, set by createFilePath.
	 */
	public static String CHAT_IMAG_PATH;
	public static String CHAT_IMAG_THUMBNAIL_PATH;
	public static String CHAT_AUDIO_PATH;

	public static double mLatitude;
	public static double mLongitude;

	private UserService userService;
	public List<Contact> mContacts = new ArrayList<Contact>();
	/**
	 * 表情映射
	 */
	public Map<String, Integer> getEmoticonsMap() {
		// Returns null rather than an empty map until onCreate has registered the emoticons, so
		// callers must check for null.
		if (mEmoticonsId.isEmpty())
			return null;
		return mEmoticonsId;
	}

	// 验证时间间隔
	private static final int LoginValidteTimespan = 5000;

	// 位置
	public LocationClient mLocationClient;

	/**
	 * Session values handed out by getUserSession; null until onCreate creates the map.
	 */
	private static HashMap<String, String> mLocalUserSession;
	/**
	 * Soft references let the garbage collector drop cached avatars under memory pressure, after
	 * which getAvatarCache reloads them from disk.
	 */
	private static Map<String, SoftReference<Bitmap>> mAvatarCache;
	/**
	 * Returned by getAvatarCache when an avatar file cannot be decoded; it is never put in the
	 * cache.
	 */
	private static Bitmap mDefaultAvatar;

	private static Map<String, SoftReference<Bitmap>> mImageCache;
	private static Map<String, SoftReference<Bitmap>> mStatusImageCache;

	/**
	 * Sound and vibrate switches are held only in memory and are reset to true on each onCreate.
	 */
	private static boolean isSOUND;
	private static boolean isVIBRATE;

	/**
	 * Set in onCreate; getApplication returns null before that.
	 */
	private static BaseApplication instance = null;

	/**
	 * Created while the Application object is constructed, so it is bound to the main looper and
	 * the login check runs there.
	 */
	@SuppressLint("HandlerLeak")
	Handler handlerLoginValidate = new Handler();
	// Cleared by endLoginValidateListener, so a check still in flight then posts no next one.
	private boolean loginValidateListening;

	/**
	 * Checks the login every LoginValidteTimespan (5000 ms). It stops only when validation fails
	 * while the user still counts as logged in. In that case it broadcasts UserLoginExpired with
	 * the server message and clears the identity. Any other result schedules the next check,
	 * including a failure with nobody logged in, unless endLoginValidateListener ran meanwhile.
	 */
	Runnable runnableLoginValidate = new Runnable() {
		@Override
		public void run() {
			// The next check is posted only from inside this callback, so the 5000 ms delay counts
			// from when the previous result arrives, not from when its request was sent.
			userService.loginValidate(new UserService.OnLoginValidateListener() {
				@Override
				public void onLoiginValidateComplete(AppResultBase result) {
					Context context = BaseApplication.this.getApplicationContext();
					if ((!result.ResultStatus) && UserService.validateLogined(context)) {
						Intent intent = new Intent(BroadcastAction.UserLoginExpired);
						intent.putExtra("message", result.Message);
						context.sendBroadcast(intent);
						UserService.removeUserIdentity();
						endLoginValidateListener();
					} else if (loginValidateListening) {
						handlerLoginValidate.postDelayed(runnableLoginValidate, LoginValidteTimespan);
					}

				}
			});

		}
	};

	public static BaseApplication getApplication() {
		return instance;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		// Created first because runnableLoginValidate calls it once beginLoginValidateListener
		// starts the checks.
		userService = new UserService(getApplicationContext());
		// 初始化IconLoader

		initImageLoader(getApplicationContext());
		// 默认字体初始化
		typeFaceGlobal = Typeface.createFromAsset(getAssets(), "fonts/font_yahei.ttf");
		// 保存应用版本号
		if (!TextUtils.equals(PreferenceUtils.getPrefString(this, "app_version", ""), getString(R.string.app_version))) {
			PreferenceUtils.setPrefString(this, "app_version", getString(R.string.app_version));
		}
		// Must be set before createFilePath, which reads instance for the app name and the files
		// directory.
		instance = (BaseApplication) getApplicationContext();

		// 是否打LOG
		L.isDebug = PreferenceUtils.getPrefBoolean(this, "isneedlog", true);
		// 是否崩溃异常
		if (PreferenceUtils.getPrefBoolean(this, "reportcrash", true))
			CrashHandler.getInstance().init(this);

		// 默认头像
		mDefaultAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_head);

		// 初始化缓存
		mAvatarCache = new HashMap<String, SoftReference<Bitmap>>();
		mImageCache = new HashMap<String, SoftReference<Bitmap>>();
		mStatusImageCache = new HashMap<String, SoftReference<Bitmap>>();
		// 存储session信息
		mLocalUserSession = new HashMap<String, String>(15);

		// 初始化表情
		for (int i = 1; i < 59; i++) {
			// Runs for i = 1 to 58, giving tokens "[zemo1]" to "[zemo58]" mapped to drawables
			// zemoji_e1 to zemoji_e58; getIdentifier yields 0 for a missing drawable, and that 0
			// is stored as is.
			String emoticonsName = "[zemo" + i + "]";
			int emoticonsId = getResources().getIdentifier("zemoji_e" + i, "drawable", getPackageName());
			mEmoticons.add(emoticonsName);
			mEmoticons_Zemoji.add(emoticonsName);
			mEmoticonsId.put(emoticonsName, emoticonsId);
		}

		// 百度地图
		SDKInitializer.initialize(getApplicationContext());
		mLocationClient = new LocationClient(getApplicationContext());

		createFilePath();
		// Connectivity changes go to a BaseBroadcastReceiver registered on the Application, so it
		// lives as long as the process.
		registerReceiver(new BaseBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		isSOUND = true;
		isVIBRATE = true;
	}

	/**
	 * 系统内存低时调用
	 **/
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.e("BaseApplication", "onLowMemory");
	}

	/** 系统退出终止时调用 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.e("BaseApplication", "onTerminate");
	}

	/**
	 * create file path
	 */
	private void createFilePath() {

		String appName = instance.getString(R.string.app_name);
		// A SAVE_PATH set before this call is kept as the base; otherwise external storage is used
		// when FileUtil reports it, else the internal files dir. The app name is then appended,
		// e.g. "/sdcard" and name "App" give SAVE_PATH "/sdcard/App" and AVATAR_PATH
		// "/sdcard/App/avatar".
		if (SAVE_PATH == null) {
			if (FileUtil.isSdcardExist()) {
				SAVE_PATH = FileUtil.getSDPath();
			} else {
				SAVE_PATH = instance.getFilesDir().toString();
			}
		}
		SAVE_PATH = SAVE_PATH + File.separator + appName;
		AVATAR_PATH = SAVE_PATH + File.separator + "avatar";
		STATUS_PATH = SAVE_PATH + File.separator + "status";
		IMAG_PATH = SAVE_PATH + File.separator + "image";
		IMAG_THUMBNAIL_PATH = IMAG_PATH + File.separator + "thumbnail";
		AUDIO_PATH = SAVE_PATH + File.separator + "audio";
		FILE_PATH = SAVE_PATH + File.separator + "file";
		CACHE_PATH = SAVE_PATH + File.separator + "cache";
		UPDATE_PATH = SAVE_PATH + File.separator + "update";

		CHAT_IMAG_PATH = SAVE_PATH + File.separator + "chat" + File.separator + "image";
		CHAT_IMAG_THUMBNAIL_PATH = CHAT_IMAG_PATH + File.separator + "thumbnail";
		CHAT_AUDIO_PATH = SAVE_PATH + File.separator + "chat" + File.separator + "audio";

		// Each directory is created only if absent, and nested ones such as the thumbnail folders
		// come after their parents.
		if (!FileUtil.isFileExists(AVATAR_PATH)) {
			FileUtil.createDirFile(AVATAR_PATH);
		}
		if (!FileUtil.isFileExists(STATUS_PATH)) {
			FileUtil.createDirFile(STATUS_PATH);
		}
		if (!FileUtil.isFileExists(IMAG_PATH)) {
			FileUtil.createDirFile(IMAG_PATH);
		}
		if (!FileUtil.isFileExists(IMAG_THUMBNAIL_PATH)) {
			FileUtil.createDirFile(IMAG_THUMBNAIL_PATH);
		}
		if (!FileUtil.isFileExists(AUDIO_PATH)) {
			FileUtil.createDirFile(AUDIO_PATH);
		}
		if (!FileUtil.isFileExists(FILE_PATH)) {
			FileUtil.createDirFile(FILE_PATH);
		}
		if (!FileUtil.isFileExists(UPDATE_PATH)) {
			FileUtil.createDirFile(UPDATE_PATH);
		}

		if (!FileUtil.isFileExists(CHAT_IMAG_PATH)) {
			FileUtil.createDirFile(CHAT_IMAG_PATH);
		}
		if (!FileUtil.isFileExists(CHAT_IMAG_THUMBNAIL_PATH)) {
			FileUtil.createDirFile(CHAT_IMAG_THUMBNAIL_PATH);
		}

		if (!FileUtil.isFileExists(CHAT_AUDIO_PATH)) {
			FileUtil.createDirFile(CHAT_AUDIO_PATH);
		}

	}

	// 获取用户session
	public static HashMap<String, String> getUserSession() {

		// Returns the shared map itself, not a copy, so callers' changes are seen everywhere; null
		// before onCreate.
		return mLocalUserSession;
	}

	/** 用户头像缓存 */
	public static Bitmap getAvatarCache(String imageName) {
		// 判断缓存是否存在
		if (mAvatarCache.containsKey(imageName)) {
			// An entry whose bitmap was cleared by the collector or recycled is removed, and the
			// bitmap is reloaded from disk below.
			Reference<Bitmap> bitmap = mAvatarCache.get(imageName);
			if (bitmap.get() != null && !bitmap.get().isRecycled())
				return bitmap.get();
			else {
				mAvatarCache.remove(imageName);
			}

		}

		Bitmap bitmap = null;
		InputStream is = null;
		try {
			// imageName is appended with no separator, so it must start with one, e.g. "/42.png"
			// reads AVATAR_PATH + "/42.png".
			String avatarUrl = AVATAR_PATH + imageName;
			bitmap = ImageUtils.getBitmapFromFile(avatarUrl);
			if (bitmap == null)
				throw new FileNotFoundException(imageName + "is not find");

			mAvatarCache.put(imageName, new SoftReference<Bitmap>(bitmap));
		} catch (Exception e) {
			// Any failure, including a null decode, falls back to the shared default avatar; since
			// that is not cached, the next call tries the file again.
			bitmap = mDefaultAvatar;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}

	/**
	 * Overwrites any existing entry for the same name.
	 */
	public static void addAvatarCache(String avatarName, Bitmap bitmap) {
		mAvatarCache.put(avatarName, new SoftReference<Bitmap>(bitmap));
	}

	/** 移除缓存 */
	public static void removeAvatarCache(String avatarName) {
		mAvatarCache.remove(avatarName);
	}

	/**
	 * Exposes the shared map; entries added or removed through it change what getAvatarCache
	 * finds.
	 */
	public static Map<String, SoftReference<Bitmap>> getAvatarCache() {
		return mAvatarCache;
	}

	/** 图片缓存 */
	public static Bitmap getImageCach(String imageName, String imagePath) {
		// imageName is only the cache key and imagePath the full file read on a miss; unlike
		// avatars, a failed load returns null.
		if (mImageCache.containsKey(imageName)) {
			Reference<Bitmap> bitmap = mImageCache.get(imageName);
			if (bitmap.get() != null && !bitmap.get().isRecycled())
				return bitmap.get();
			else
				mImageCache.remove(imageName);
		}

		Bitmap bitmap = null;
		InputStream is = null;
		try {
			bitmap = ImageUtils.getBitmapFromFile(imagePath);
			if (bitmap == null)
				throw new FileNotFoundException(imageName + "is not find");
			mImageCache.put(imageName, new SoftReference<Bitmap>(bitmap));
		} catch (Exception e) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}

	/** 说说图片缓存 */
	public static Bitmap getStatusImage(String imageName) {
		// Same lookup as getAvatarCache but under STATUS_PATH, returning null instead of a default
		// when the file cannot be read.
		if (mStatusImageCache.containsKey(imageName)) {
			Reference<Bitmap> bitmap = mStatusImageCache.get(imageName);
			if (bitmap.get() != null && !bitmap.get().isRecycled())
				return bitmap.get();
			else {
				mStatusImageCache.remove(imageName);
			}

		}

		Bitmap bitmap = null;
		InputStream is = null;
		try {
			// imageName must carry its own leading separator, as in getAvatarCache.
			String statusImageUrl = STATUS_PATH + imageName;
			bitmap = ImageUtils.getBitmapFromFile(statusImageUrl);
			if (bitmap == null)
				throw new FileNotFoundException(imageName + "is not find");

			mStatusImageCache.put(imageName, new SoftReference<Bitmap>(bitmap));
		} catch (Exception e) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}

	public static boolean getSoundFlag() {
		return isSOUND;
	}

	public static void setSoundFlag(boolean sound_flag) {
		isSOUND = sound_flag;
	}

	public static boolean getVibrateFlag() {
		return isVIBRATE;
	}

	public static void setVibrateFlag(boolean vibrate_flag) {
		isVIBRATE = vibrate_flag;
	}

	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		// NORM_PRIORITY - 2 is 3, below normal threads; disk files are named by the MD5 of the
		// image URI and capped at 50 MiB; LIFO loads the most recently requested image first.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
		config.tasksProcessingOrder(QueueProcessingType.LIFO);

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());
	}

	// 启动登录验证监听
	public void beginLoginValidateListener() {
		// The flag is set before posting so the first result can reschedule; the first check runs
		// 5000 ms after this call. Calling it again while listening adds a second pending check,
		// and both then keep rescheduling.
		loginValidateListening = true;
		handlerLoginValidate.postDelayed(runnableLoginValidate, LoginValidteTimespan);
	}

	// 结束登录验证监听
	public void endLoginValidateListener() {
		// Also called from the runnable after an expired login; when nothing is pending it only
		// clears the flag.
		loginValidateListening = false;
		handlerLoginValidate.removeCallbacks(runnableLoginValidate);
	}

	
}
