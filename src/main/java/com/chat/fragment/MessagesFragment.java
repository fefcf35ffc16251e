/*
 * Shows the signed-in user's recent chat sessions in a swipeable list and keeps that list in step
 * with the session database, login broadcasts, network state and chat connection state. The host
 * activity's FragmentCallBack supplies the chat service. initialize and initView build the data
 * objects and the list. onResume registers the connection callback, the database observer and the
 * network listener; onPause drops the last two, and onDestroy drops the login receiver and the
 * connection callback. Every reload goes through updateSession. Swiping a row offers delete, and
 * friend-request rows also offer agree, which calls the server and then sends a confirmation chat
 * message.
 */
package com.chat.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.results.AppResultBase;
import com.base.BaseBroadcastReceiver;
import com.base.BaseFragment;
import com.base.OnBroadcastReceiveListener;
import com.chat.activity.ChatMessageActivity;
import com.chat.adapter.SessionAdapter;
import com.chat.entity.MessageInfo;
import com.chat.entity.Session;
import com.chat.xmpp.dao.MessageDao;
import com.chat.xmpp.dao.SessionDao;
import com.chat.xmpp.db.SessionProvider;
import com.chat.xmpp.service.IConnectionStatusCallback;
import com.chat.xmpp.service.XXService;
import com.cinema.activity.R;
import com.cinema.services.UserService;
import com.config.XMPPConstant;
import com.evnodor.AsyncDataLoader;
import com.evnodor.AsyncImageLoader;
import com.evnodor.ILoadDataCallback;
import com.beldatia.OnMenuItemClickListener;
import com.beldatia.OnSwipeListener;
import com.beldatia.SwipeMenu;
import com.beldatia.SwipeMenuCreator;
import com.beldatia.SwipeMenuItem;
import com.beldatia.SwipeMenuListView;
import com.utils.FastJsonUtil;
import com.utils.L;
import com.utils.NetUtil;
import com.utils.PreferenceUtils;
import com.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 会话列表 Fragment
 */
public class MessagesFragment extends BaseFragment implements
		View.OnClickListener, BaseBroadcastReceiver.EventHandler,IConnectionStatusCallback,OnBroadcastReceiveListener {
	
	Context context;
	FragmentCallBack mFragmentCallBack;
	private ContentResolver mContentResolver;
	private Handler mainHandler = new Handler();
	/**
	 * Reloads the list shortly after any change under SessionProvider.CONTENT_URI, but only while
	 * it is registered between onResume and onPause.
	 */
	private ContentObserver mSessionObserver = new SessionObserver();
	private View mConnErrorView, mNetErrorView;
	private XXService mXxService ;
	UserService.UserIdentity userIdentity;
	String chatPassWord;

	private LinearLayout conn_status_bar;
	private ImageView conn_status_bar_img;
	private TextView conn_status_bar_info;
	private ProgressBar conn_status_bar_probar;

	/**
	 * 适配器
	 */
	private SessionAdapter mSessionAdapter;
	/**
	 * Rows that the swipe and click handlers index into; it is re-read from the adapter on every
	 * updateSession, so a handler's index matches the rows the adapter currently holds.
	 */
	private List<Session> recentContacts;
	
	/**
	 * 最近联系人
	 */
	private SwipeMenuListView mSessionListView;
	/**
	 * Pixel width of each swipe button, read from a dimension resource in initialize and used by
	 * both menu builders.
	 */
	private int swipeMenuItemWidth = 0;
	
	private MessageDao messageDao;
	private SessionDao sessionDao;
	private AsyncDataLoader dataLoader;
	private AsyncImageLoader imageLoader;
	private AsyncDataLoader.RequestResult infoResult;
	Map<String, Object> params;
	String requestUrl;
	private Boolean refreshing;
	/**
	 * Stays false until the first repeat activation, so onResume does not reload the list before
	 * onActive has done so once.
	 */
	private Boolean initialized = false;
	/** 登录状态广播接收者, onDestroy时注销 */
	private BroadcastReceiver broadcastReceiver;
	
	/**
	 * Keeps the activity as the context that every later call uses, including receiver
	 * registration and toasts, so it must run before initialize.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		// 宿主Activity必须实现FragmentCallBack接口，否则强转报错
		try {
			mFragmentCallBack = (FragmentCallBack) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	protected void initialize() {	
		// Needs the context captured in onAttach; registerBroadcastReceiver at the end of this
		// method also depends on it, and the receiver it registers is removed only in onDestroy.
		mContentResolver = getActivity().getContentResolver();
		messageDao = new MessageDao(context);
		sessionDao = new SessionDao(context);
		dataLoader = new AsyncDataLoader();
		imageLoader = new AsyncImageLoader();
		swipeMenuItemWidth = (int) getResources().getDimension(
				R.dimen.chat_listview_swipemenu_width);
		// 注册登录回调
		this.registerBroadcastReceiver(this);
	}

	@Override
	protected int setLayoutView() {		
		return R.layout.fragment_chat_messages;
	}

	@Override
	public void bindChildren(View view) {
		this.initView(view); // 初始化
	}

	@Override
	protected void onActive(boolean isFirstInit) {
		// On the first activation initView has just queried the adapter, so only later activations
		// reload the list and set initialized.
		if (!isFirstInit) {
			updateSession();
			initialized = true;
		}
	}

	/**
	 * The service can be null if the host has not bound it yet; in that case this resume registers
	 * no connection callback.
	 */
	public void onResume() {
		super.onResume();
		//注册连接状态回调
		mXxService=mFragmentCallBack.getService();
		if (mXxService != null) {
			mXxService.registerConnectionStatusCallback(this);
		}		
		//注册数据库通知
		mContentResolver.registerContentObserver(SessionProvider.CONTENT_URI,
				true, mSessionObserver);
		//注册回调
		BaseBroadcastReceiver.mListeners.add(this);
		// A network state of 0 shows the network error bar and any other value hides it, the same
		// rule that onNetChange applies.
		if (NetUtil.getNetworkState(context) == 0)
			mNetErrorView.setVisibility(View.VISIBLE);
		else
			mNetErrorView.setVisibility(View.GONE);
		
		// The identity and chat password are read again on each resume, so the delete handler and
		// the reconnect tap use the current account; a missing password defaults to an empty
		// string, and onClick treats that as no login.
		userIdentity = UserService.getUserIdentity(context);
		chatPassWord = PreferenceUtils.getPrefString(context,
				"ChatPassword", "");
		if (initialized){
			updateSession();
		}
	}

	/**
	 * Undoes only the observer and network-listener registrations from onResume; the connection
	 * callback stays registered until onDestroy.
	 */
	public void onPause() {
		super.onPause();
		mContentResolver.unregisterContentObserver(mSessionObserver);
		BaseBroadcastReceiver.mListeners.remove(this);
	}
	
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(broadcastReceiver);
		if (mXxService != null) {
			mXxService.unRegisterConnectionStatusCallback();
		}
	}

	/**
	 * 初始化会话列表
	 * 
	 * @param view
	 */
	private void initView(View view) {
		mNetErrorView = view.findViewById(R.id.net_status_bar_top);
		mConnErrorView = view.findViewById(R.id.conn_status_bar_top);
		conn_status_bar = (LinearLayout) view
				.findViewById(R.id.conn_status_bar);
		conn_status_bar_info = (TextView) view
				.findViewById(R.id.conn_status_bar_info);
		conn_status_bar_img = (ImageView) view
				.findViewById(R.id.conn_status_bar_img);
		conn_status_bar_probar = (ProgressBar) view
				.findViewById(R.id.conn_status_bar_probar);
		
		// requery runs before getList so recentContacts holds the loaded rows before any handler
		// can use them.
		mSessionAdapter = new SessionAdapter((Activity)context);
		mSessionAdapter.requery();
		recentContacts = mSessionAdapter.getList();
		mSessionListView = (SwipeMenuListView) view
				.findViewById(R.id.chat_recent_listview);
		
		setMenuCreator();
		
		setOnMenuItemClickListener();
		
		setOnItemClickListener();
		
		setOnItemLongClickListener();
		
		mSessionListView.setAdapter(mSessionAdapter);
		mSessionListView.setPullRefreshEnable(false);
		mSessionListView.setPullLoadEnable(false);

		// Tapping the connection bar retries the chat login through onClick.
		conn_status_bar.setOnClickListener(this);
	}

	/**
	 * 给 listview 设置 Creator
	 */
	public void setMenuCreator() {		
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// The row's view type picks the menu: add-friend rows get delete at index 0 and
				// agree at index 1, and every other row gets only delete, so index 1 can only
				// occur on friend-request rows.
				switch (menu.getViewType()) {
				case XMPPConstant.MESSAGE_TYPE_ADD_FRIEND:					
					createMenus(menu);
					break;
				default:
					createMenu(menu);
					break;
				}				
			}
			
			private void createMenu(SwipeMenu menu){
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(context);
				// set item background
				deleteItem.setBackground(R.color.dark_gray);
				// set item width
				deleteItem.setWidth(swipeMenuItemWidth);
				// set item title
				deleteItem.setTitle(getResources().getString(R.string.delete));
				// set item title color
				deleteItem.setTitleColor(getResources().getColor(R.color.white));
				// set item title fontsize
				deleteItem.setTitleSize((int) getResources().getDimension(
						R.dimen.text_size_tinyer));

				// add to menu
				menu.addMenuItem(deleteItem);
			}
			
			private void createMenus(SwipeMenu menu){
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(context);
				// set item background
				deleteItem.setBackground(R.color.dark_gray);
				// set item width
				deleteItem.setWidth(swipeMenuItemWidth);
				// set item title
				deleteItem.setTitle(getResources().getString(R.string.delete));
				// set item title color
				deleteItem.setTitleColor(getResources().getColor(R.color.white));
				// set item title fontsize
				deleteItem.setTitleSize((int) getResources().getDimension(
						R.dimen.text_size_tinyer));

				// add to menu
				menu.addMenuItem(deleteItem);
				
				// create "agree" item
				SwipeMenuItem agreeItem = new SwipeMenuItem(context);
				// set item background
				agreeItem.setBackground(R.color.dark_gray);
				// set item width
				agreeItem.setWidth(swipeMenuItemWidth);
				// set item title
				agreeItem.setTitle(getResources().getString(R.string.agree));
				// set item title color
				agreeItem.setTitleColor(getResources().getColor(R.color.white));
				// set item title fontsize
				agreeItem.setTitleSize((int) getResources().getDimension(
						R.dimen.text_size_tinyer));
								
				// add to menu
				menu.addMenuItem(agreeItem);
			}
		};
		// set creator
		mSessionListView.setMenuCreator(creator);
	}

	public void setOnMenuItemClickListener() {
		mSessionListView
				.setOnMenuItemClickListener(new OnMenuItemClickListener() {

					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// The session is taken from recentContacts at the swiped position; index 0
						// deletes it and index 1 handles the friend request.
						Session session = recentContacts.get(position);
						switch (index) {
						case 0:
							String UserId = userIdentity.UserId;
							String ToId = session.getToId();
							// The row is deleted by the pair of current user id and peer id.
							sessionDao.deleteSession(UserId, ToId);
							// This only redraws the adapter's current data; rows are re-read from
							// the database only when updateSession runs.
							mSessionAdapter.notifyDataSetChanged();
							break;
						case 1:
							handleAddFriend(session);							
							break;
						}
					}

				});
	}
	
	/**
	 * Acts only on requests that are still undisposed. It posts the session's ToName as FriendId.
	 * If the server reports success, it sends the confirmation message when the chat service is
	 * authenticated, marks the session disposed, saves it and broadcasts a friend-list refresh. A
	 * server refusal shows the server's Message, an ERROR status shows a failure toast, and other
	 * statuses do nothing. An already disposed request only shows a toast.
	 */
	public void handleAddFriend(final Session session){
		if (session.getIsDispose() == XMPPConstant.MESSAGE_UNDISPOSE) {
			requestUrl = "http://chat.example:2333//Social/AddFriend";
			params = new HashMap<String, Object>();
			params.put("FriendId", session.getToName());
			dataLoader.postData(requestUrl, params, new ILoadDataCallback() {

				@Override
				public void onLoadComplete(AsyncDataLoader.RequestResult result) {
					infoResult = result;
					if (infoResult.status == AsyncDataLoader.ResultStatus.SUCCESS) {
						if (infoResult.result != null) {
							// parse the JSON
							final AppResultBase resultModel = FastJsonUtil
									.parseObject(infoResult.result,
											AppResultBase.class);
							if (resultModel != null) {
								if (resultModel.ResultStatus) {
									// The confirmation message is sent only over an authenticated
									// connection, but the steps after this block run whenever the
									// server accepted the request.
									if (mXxService != null && mXxService.isAuthenticated()) {
										MessageInfo msg = new MessageInfo();
										// The session's peer becomes the recipient and the current
										// identity becomes the sender, with the message marked
										// outgoing and already sent.
										msg.ToId = session.getToName();
										msg.ToName = session.getToName();
										msg.ToAlias = session.getToAlias();
										msg.ToAvatar = session.getToAvatar();

										msg.FromId = userIdentity.UserId;
										msg.FromName = userIdentity.UserName;
										msg.FromAlias = userIdentity.NickName;
										msg.FromAvatar = userIdentity.AvatarPath;

										msg.Content = getResources().getString(R.string.add_friend_success);
										msg.MsgType = XMPPConstant.MESSAGE_TYPE_ADD_FRIEND_SUCCESS;
										msg.IsSend = XMPPConstant.OUTGOING;
										msg.DeliveryStatus = XMPPConstant.DS_SENT_OR_READ;
										msg.CreateTime = System.currentTimeMillis();

										mXxService.sendMessage(msg);
										// Authentication is checked again after sending; if it was
										// lost meanwhile, the user sees the offline-send tip.
										if (!mXxService.isAuthenticated()) {
											com.utils.T.showShort(context,getResources().getString(R.string.send_offline_tip));
										}
									}
									// Saving the disposed flag makes a second agree on this row
									// fall into the else branch below.
									session.setIsDispose(XMPPConstant.MESSAGE_DISPOSED);
									sessionDao.updateSession(session);
									// 刷新朋友列表
									Intent intent = new Intent(com.base.BroadcastAction.FriendRefresh);
									context.sendBroadcast(intent);
									com.utils.T.showShort(context, "添加成功");
								} else {
									com.utils.T.showShort(context, resultModel.Message);
								}
							}
						}

					} else if (infoResult.status == AsyncDataLoader.ResultStatus.ERROR) {
						com.utils.T.showShort(context, "添加失败");
					}

				}
			});
		} else {
			com.utils.T.showShort(context, "已同意");
		}
	}

	public void setOnItemClickListener() {
		mSessionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// The session is looked up by the row id. Friend-request and friend-added rows
				// stay in the list and do nothing on tap.
				Session session = recentContacts.get((int) id);
				// 系统消息和好友邀请不进入聊天页面
				if (session.getMsgType() == XMPPConstant.MESSAGE_TYPE_ADD_FRIEND
						|| session.getMsgType() == XMPPConstant.MESSAGE_TYPE_ADD_FRIEND_SUCCESS) {
				} else {
					String UserId = session.getToId();
					String UserName = session.getToName();
					String nickname = session.getToAlias();
					String avatar = session.getToAvatar();
					String jid = UserId
							+ "@"
							+ "chat.example";
					Uri userNameUri = Uri.parse(jid);
					Intent intent = new Intent(context,
							ChatMessageActivity.class);
					intent.setData(userNameUri);
					intent.putExtra("IdentityUserId", UserId);
					intent.putExtra("IdentityUserName", UserName);
					intent.putExtra("UserNickName", nickname);
					intent.putExtra("UserAvatarPath", avatar);
					startActivity(intent);
				}
			}
		});
	}	

	public void setOnItemLongClickListener() {
		mSessionListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}

	public void setOnSwipeListener() {
		mSessionListView.setOnSwipeListener(new OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {

			}

			@Override
			public void onSwipeEnd(int position) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		// Login is retried only when both the user id and the stored chat password are non-empty.
		switch (v.getId()) {
		case R.id.conn_status_bar:
			if (!StringUtil.isNullOrEmpty(userIdentity.UserId) && !StringUtil.isNullOrEmpty(chatPassWord)) {				
				mXxService.Login(userIdentity.UserId,chatPassWord);
			}
			break;
		default:
			break;
		}
	}

	public void updateSession() {
		// The adapter is requeried and set on the list again, and recentContacts is re-read
		// afterwards so it refers to whatever list the adapter now holds.
		mSessionAdapter.requery();
		mSessionListView.setAdapter(mSessionAdapter);
		recentContacts = mSessionAdapter.getList();
	}

	@Override
	public void onNetChange() {
		// Unlike the check in onResume, a lost network here also shows a toast.
		if (NetUtil.getNetworkState(context) == 0) {
			com.utils.T.showShort(context, R.string.net_error_tip);
			mNetErrorView.setVisibility(View.VISIBLE);
		} else
			mNetErrorView.setVisibility(View.GONE);
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		// DISCONNECTED shows the bar with its icon and the offline text, CONNECTING shows it with
		// a spinner, CONNECTED hides it, and any other state leaves it unchanged.
		switch (connectedState) {
		case XXService.DISCONNECTED:
			mConnErrorView.setVisibility(View.VISIBLE);
			conn_status_bar_img.setVisibility(View.VISIBLE);
			conn_status_bar_probar.setVisibility(View.GONE);
			conn_status_bar_info.setText(R.string.conn_offline_tip);
			break;
		case XXService.CONNECTED:
			mConnErrorView.setVisibility(View.GONE);
			break;
		case XXService.CONNECTING:
			mConnErrorView.setVisibility(View.VISIBLE);
			conn_status_bar_img.setVisibility(View.GONE);
			conn_status_bar_probar.setVisibility(View.VISIBLE);
			conn_status_bar_info.setText(R.string.conn_online_tip);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBroadcastReceive(Context context, Intent intent) {
		// Any of the login, logout or login-expired broadcasts reloads the sessions, because the
		// list belongs to the current user.
		this.updateSession(); //更新消息列表
	}
		
	/**
	 * The receiver only forwards to the listener. It is registered on the attached context and
	 * stored in the field that onDestroy unregisters.
	 */
	public void registerBroadcastReceiver(final OnBroadcastReceiveListener listener) {
		broadcastReceiver = new BroadcastReceiver() {			
			@Override
			public void onReceive(Context context, Intent intent) {
				listener.onBroadcastReceive(context, intent);
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("USER_LOGIN");
		intentFilter.addAction("USER_LOGIN_OUT");
		intentFilter.addAction("USER_LOGIN_EXPIRED");
		context.registerReceiver(broadcastReceiver, intentFilter);
	}
	
	/**
	 * Runs on mainHandler, and each change posts its own updateSession 100 ms later on the main
	 * thread. Changes that arrive before initView has created the adapter are ignored.
	 */
	private class SessionObserver extends ContentObserver {
		public SessionObserver() {
			super(mainHandler);
		}

		@Override
		public void onChange(boolean selfChange) {
			
			L.i("dev_user", "selfChange" + selfChange);
			
			if (mSessionAdapter != null) {
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateSession();
					}
				}, 100);
			}
		}
	}	
}
