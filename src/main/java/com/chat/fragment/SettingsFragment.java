/*
 * Shows the logged-in user's nickname and avatar from stored preferences, plus a set of switches,
 * each bound to one boolean preference key. initView reads each key with a default to set its
 * switch and then registers this fragment as the listener. onSwitchChanged maps the switch id back
 * to the same key and stores whether the status is 1. The service and callback come from the host
 * activity, which must implement FragmentCallBack.
 */
package com.chat.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.xmpp.service.XXService;
import com.cinema.activity.R;
import com.evnodor.AsyncDataLoader;
import com.evnodor.AsyncImageLoader;
import com.evnodor.BitmapLoadCallback;
import com.utils.ImageUtils;
import com.utils.PreferenceUtils;
import com.utils.StringUtil;
import com.view.SwitchButton;

public class SettingsFragment extends Fragment implements View.OnClickListener,SwitchButton.OnSwitchChangedListener {
	private Context context;
	private ImageView mHeadIcon, mStatusIcon;
	private TextView mNickView, mStatusView;
	private SwitchButton mShowOfflineRosterSwitch,mNotifyRunBackgroundSwitch,mNewMsgSoundSwitch,mNewMsgVibratorSwitch,
		mSendOfflineMsgSwitch,mConnectionAutoSwitch,mBootReceiverMsgSwitch,mNewMsgLedSwitch,mSendCrashSwitch;
	private Boolean refreshing;
	private Dialog mExitDialog;
	private AsyncImageLoader imageLoader;
	private XXService service;
	private AsyncDataLoader dataLoader;
	private AsyncDataLoader.RequestResult infoResult;
	private FragmentCallBack mFragmentCallBack;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement FragmentCallBack; if it does not, attaching fails
			// with a ClassCastException.
			mFragmentCallBack = (FragmentCallBack) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// Depends on mFragmentCallBack, which is set in onAttach; Android calls onAttach before
		// onCreate.
		service = mFragmentCallBack.getService();
		imageLoader = new AsyncImageLoader();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chat_settings, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		initEvent();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}

	private void initView(View view) {
		mHeadIcon = (ImageView) view.findViewById(R.id.user_avatar);
		mNickView = (TextView) view.findViewById(R.id.user_nickname);
		mStatusView = (TextView) view.findViewById(R.id.user_status);
	
		// Both values default to an empty string. An empty avatar path skips image loading and
		// leaves the layout's default image in place.
		String nickName = PreferenceUtils.getPrefString(context,"UserNickName", "");
		String avatar = PreferenceUtils.getPrefString(context,"UserAvatarPath", "");
		mNickView.setText(nickName);
		if (!StringUtil.isNullOrEmpty(avatar)) {
			imageLoader.loadBitmap(mHeadIcon, avatar,
					new BitmapLoadCallback() {
						@Override
						public void onObtainBitmap(Bitmap bitmap,
								ImageView imageView, String imageUrl) {
							if (bitmap != null) {
								// The image is replaced only when loading yields a bitmap, shaped
								// by ImageUtils.toRoundBitmap with a factor of 0.1f.
								imageView.setImageBitmap(ImageUtils.toRoundBitmap(bitmap, 0.1f));
							}
						}
					});
		}
		
		mShowOfflineRosterSwitch = (SwitchButton) view.findViewById(R.id.btn_switch_showofflinefriends);
		mNotifyRunBackgroundSwitch = (SwitchButton)view.findViewById(R.id.btn_switch_notifyrunbackground);//前台运行
		mNewMsgSoundSwitch = (SwitchButton) view.findViewById(R.id.btn_switch_mute);//声音
		mNewMsgVibratorSwitch = (SwitchButton) view.findViewById(R.id.btn_switch_vibrating);//震动
		mSendOfflineMsgSwitch =(SwitchButton) view.findViewById(R.id.btn_switch_sendofflinemsg);
		mConnectionAutoSwitch = (SwitchButton) view.findViewById(R.id.btn_switch_connectionauto);
		mBootReceiverMsgSwitch = (SwitchButton)view.findViewById(R.id.btn_switch_bootreceivemsg);
		
		// Until a key is first written, these defaults apply: showOffline true, foregroundService
		// false, ringtone false, vibration_list true, and sendoffline, reconnect and auto_start
		// true.
		mShowOfflineRosterSwitch.setStatus(PreferenceUtils.getPrefBoolean(getActivity(),"showOffline", true));
		mNotifyRunBackgroundSwitch.setStatus(PreferenceUtils.getPrefBoolean(getActivity(),"foregroundService", false));
		mNewMsgSoundSwitch.setStatus(PreferenceUtils.getPrefBoolean(getActivity(),"ringtone", false));
		mNewMsgVibratorSwitch.setStatus(PreferenceUtils.getPrefBoolean(getActivity(),"vibration_list", true));
		
		mSendOfflineMsgSwitch.setStatus(PreferenceUtils.getPrefBoolean(getActivity(),"sendoffline", true));
		mConnectionAutoSwitch.setStatus(PreferenceUtils.getPrefBoolean(getActivity(),"reconnect", true));
		mBootReceiverMsgSwitch.setStatus(PreferenceUtils.getPrefBoolean(getActivity(),"auto_start", true));
		
		// Listeners are attached only after every initial status is set, and all switches report
		// to the single onSwitchChanged below.
		mShowOfflineRosterSwitch.setOnSwitchChangedListener(this);
		mNotifyRunBackgroundSwitch.setOnSwitchChangedListener(this);
		mNewMsgSoundSwitch.setOnSwitchChangedListener(this);
		mNewMsgVibratorSwitch.setOnSwitchChangedListener(this);
		mSendOfflineMsgSwitch.setOnSwitchChangedListener(this);
		mConnectionAutoSwitch.setOnSwitchChangedListener(this);
		mBootReceiverMsgSwitch.setOnSwitchChangedListener(this);
	}

	private void initEvent() {
		
	}
	
	
	private void savePreferences() {

	}

	@Override
	public void onSwitchChanged(SwitchButton obj,int status) {
		// Each case writes the same key that initView reads for that switch, so both places must
		// change together. Only status 1 stores true; for example, status 0 on btn_switch_mute
		// stores ringtone as false.
		switch (obj.getId()) {
		case R.id.btn_switch_showofflinefriends:
			PreferenceUtils.setPrefBoolean(context,"showOffline", status==1);
			break;
		case R.id.btn_switch_notifyrunbackground:
			PreferenceUtils.setPrefBoolean(context,"foregroundService", status==1);
			break;
		case R.id.btn_switch_mute:
			PreferenceUtils.setPrefBoolean(context,"ringtone", status==1);
			break;
		case R.id.btn_switch_vibrating:
			PreferenceUtils.setPrefBoolean(context,"vibration_list", status==1);
			break;
		case R.id.btn_switch_sendofflinemsg:
			PreferenceUtils.setPrefBoolean(context,"sendoffline", status==1);
			break;
		case R.id.btn_switch_connectionauto:
			PreferenceUtils.setPrefBoolean(context,"reconnect", status==1);
			break;
		case R.id.btn_switch_bootreceivemsg:
			PreferenceUtils.setPrefBoolean(context,"auto_start", status==1);
			break;
		// Any other id, including a switch not wired in initView, changes no preference.
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

}
