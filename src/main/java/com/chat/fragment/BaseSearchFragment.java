/*
 * Base for search screens that list users and send friend requests over XMPP. The host must
 * implement FragmentCallBack, which supplies the XXService. onCreate builds the loaders, the
 * progress dialog and an empty user list, and registers a receiver for login, logout and expiry
 * broadcasts that calls the subclass's initData; onDestroy unregisters it. onResume refreshes the
 * service and the user identity, which sendAddMessage and the verification dialog use to build an
 * outgoing add-friend MessageInfo addressed to userProfileModel. progressbar, userProfileModel and
 * chatSearchAdapter are not assigned in this class.
 */
package com.chat.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.OnBroadcastReceiveListener;
import com.chat.adapter.ChatSearchListAdapter;
import com.chat.entity.MessageInfo;
import com.chat.xmpp.service.XXService;
import com.cinema.activity.R;
import com.cinema.model.UserFriendModel;
import com.cinema.services.UserService;
import com.config.XMPPConstant;
import com.evnodor.AsyncDataLoader;
import com.evnodor.AsyncImageLoader;
import com.utils.DialogUtil;
import com.utils.StringUtil;
import com.utils.T;
import com.view.CustomDialog;
import com.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 搜索基类页
 */
public abstract class BaseSearchFragment extends Fragment implements OnBroadcastReceiveListener {

	protected Context context;
	
	protected Map<String, Object> params;
	
	protected FragmentCallBack mFragmentCallBack;
	
	protected XXService mXxService;// XMPP服务对象
    
	protected ProgressBar progressbar;
	
	protected UserFriendModel userProfileModel;

	/** 是否正在刷新 */
	protected Boolean refreshing;

	protected AsyncDataLoader dataLoader;
	protected AsyncDataLoader.RequestResult infoResult;
	/** 接口请求url */
	protected String requestUrl;
	protected AsyncImageLoader imageLoader;
	/** 界面数据 */
	protected List<UserFriendModel> userList;
	/** 搜索结果适配器 */
	protected ChatSearchListAdapter chatSearchAdapter;
	protected XListView userListView;

	/** 提交数据进度对话框 */
	protected Dialog mSubmitDialog;

	// 用户身份对象
	protected UserService.UserIdentity userIdentity;
	
	/**查询手机号或昵称*/
	protected String telOrNick = null;

	/** 登录状态广播接收者, onDestroy时注销 */
	protected BroadcastReceiver broadcastReceiver;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast runs at attach time, before onCreate, so a host that does not implement
		// FragmentCallBack fails at once, and later uses of mFragmentCallBack can rely on it being
		// set.
		try {
			mFragmentCallBack = (FragmentCallBack) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is the host activity, and the casts to Activity in the dialog setup and in
		// runOnUiThread depend on that.
		context = getActivity();
		refreshing = true;
		dataLoader = new AsyncDataLoader();
		imageLoader = new AsyncImageLoader();
		mSubmitDialog = DialogUtil.getProgressDialog((Activity) context,
				getString(R.string.submit_data));
		userList = new ArrayList<UserFriendModel>();
		// context must already be set here, because registerBroadcastReceiver registers through
		// it; onDestroy undoes this registration.
		registerBroadcastReceiver(this);
	}
	
	/**
	 * 重新获取数据
	 */
	 protected abstract void initData();
	
	@Override
	public void onResume() {
		super.onResume();
		// Identity is read again on every resume; sendAddMessage asks the host for the service at
		// send time.
		this.mXxService=mFragmentCallBack.getService();
		userIdentity = UserService.getUserIdentity(context);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This unregisters the receiver that onCreate stored in broadcastReceiver.
		context.unregisterReceiver(broadcastReceiver);
	}
    
	/**
	 * 发送添加好友请求消息
	 */
	protected void sendAddMessage(){
		// Without a selected user this does nothing. userIdentity must have been loaded by
		// onResume; otherwise reading its fields throws, and the exception is caught and printed
		// below.
		if(userProfileModel!=null){
			try {
				// The service is fetched again here, so one that became available after onResume
				// is still used; if it is null, no request is sent.
				if ((mXxService = mFragmentCallBack.getService()) != null) {
					MessageInfo msg = new MessageInfo();
					msg.ToId = userProfileModel.Id.toString();
					msg.ToName = userProfileModel.Mobile;
					msg.ToAlias = userProfileModel.NickName;
					msg.ToAvatar=userProfileModel.AvatarPath;

					msg.FromId = userIdentity.UserId;
					msg.FromName = userIdentity.UserName;
					msg.FromAlias = userIdentity.NickName;
					msg.FromAvatar=userIdentity.AvatarPath;

					msg.Content = getResources().getString(
							R.string.addFriend_Tip);
					msg.MsgType=XMPPConstant.MESSAGE_TYPE_ADD_FRIEND;
					msg.IsSend = XMPPConstant.OUTGOING;// send;
					// The message is marked as sent, with its file part finished, before
					// sendMessage runs; the add-friend type and OUTGOING replace the constructor's
					// incoming-text defaults.
					msg.DeliveryStatus=XMPPConstant.DS_SENT_OR_READ;
					msg.LoadStatus=XMPPConstant.MESSAGE_STATE_FINISH_SUCCESSED;
					msg.CreateTime = System.currentTimeMillis();
					mXxService.sendMessage(msg);
		       // sendMessage has already been called even when the service is not authenticated;
		       // in that case the toast text says the message was stored to be sent later.
		       if (!mXxService.isAuthenticated()) {
						T.showShort(context, "消息已经保存随后发送");
					};
						// Marks the user as requested and refreshes the list so the row updates;
						// notifyDataSetChanged must run on the UI thread.
						userProfileModel.IsAddVerify=true;
						chatSearchAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	
	/***
	 * 添加好友验证提示
	 */
	private void showVerificationDialog() {

		// Reuses a text-input dialog layout with its label hidden; the typed text becomes the
		// request content in place of the fixed addFriend_Tip string.
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View enterDialogview = layoutInflater.inflate(
				R.layout.custom_edittext_dialog, null);
		TextView text = (TextView)enterDialogview.findViewById(R.id.text);
		text.setVisibility(View.GONE);
		final EditText input = (EditText) enterDialogview.findViewById(R.id.editText);
		input.setHint(R.string.add_friend_verification);
		CustomDialog.Builder builder=new CustomDialog.Builder(getActivity());
		builder.setTitle(R.string.add_friend_title)
				.setView(enterDialogview)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								final String verification = input.getText()
										.toString();
								// A null or empty entry only shows the hint text as a toast and
								// sends nothing.
								if (StringUtil.isNullOrEmpty(verification)) {
                       T.showShort(
                      		 context,  getResources().getString(R.string.add_friend_verification)
													);
										
                   } else {
										new Thread(new Runnable() {
											@Override
											public void run() {
								try {
									// Unlike sendAddMessage, this reads the field set in onResume
									// without asking the host again; if it is null, the request is
									// dropped.
									if (mXxService != null) {
										MessageInfo msg = new MessageInfo();
										msg.ToId = userProfileModel.Id.toString();
										msg.ToName = userProfileModel.Mobile;
										msg.ToAlias = userProfileModel.NickName;
										msg.ToAvatar=userProfileModel.AvatarPath;

										msg.FromId = userIdentity.UserId;
										msg.FromName = userIdentity.UserName;
										msg.FromAlias = userIdentity.NickName;
										msg.FromAvatar=userIdentity.AvatarPath;

										msg.Content = verification;
										msg.MsgType=XMPPConstant.MESSAGE_TYPE_ADD_FRIEND;
										msg.IsSend = XMPPConstant.OUTGOING;// send;
										msg.DeliveryStatus=XMPPConstant.DS_SENT_OR_READ;
										msg.LoadStatus=XMPPConstant.MESSAGE_STATE_FINISH_SUCCESSED;
										msg.CreateTime = System.currentTimeMillis();
				                        mXxService.sendMessage(msg);
				                        if (!mXxService.isAuthenticated()) {
				                        	// 工作线程没有Looper, 提示交给界面线程显示
				                        	((Activity) context).runOnUiThread(new Runnable() {
				                        		@Override
				                        		public void run() {
				                        			T.showShort(context, "消息已经保存随后发送");
				                        		}
				                        	});
				                        };
										userProfileModel.IsAddVerify=true;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				}
			})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								return;
							}
						});
		builder.create().show();
	}

	/**
	 * progressbar is not assigned in this class, so both methods do nothing until something sets
	 * it.
	 */
	public void showProgressBar() {
		if(progressbar!=null)
		progressbar.setVisibility(View.VISIBLE);
	}

	public void hideProgressBar() {
		if(progressbar!=null)
		progressbar.setVisibility(View.GONE);
	}
	
	@Override
	public void onBroadcastReceive(Context context, Intent intent) {
		  // Any of the three login-state broadcasts reloads the screen through the subclass.
		  initData();
	}
	
	/**
	 * Each call creates and registers a new receiver and stores only that one in
	 * broadcastReceiver, which onDestroy unregisters; onCreate calls it once.
	 */
	public void registerBroadcastReceiver(OnBroadcastReceiveListener listener) {
		broadcastReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				listener.onBroadcastReceive(context,intent);
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		// Action names are plain strings, so senders must broadcast exactly these values.
		intentFilter.addAction("USER_LOGIN");
		intentFilter.addAction("USER_LOGIN_OUT");
		intentFilter.addAction("USER_LOGIN_EXPIRED");
		context.registerReceiver(broadcastReceiver,intentFilter);
   }
}
