/*
 * Shows the user's friend list in a letter-indexed, swipe-menu list and lets the user open a chat,
 * set a remark name or delete a friend. initialize builds the progress dialog and registers a
 * broadcast receiver, and bindChildren builds the views. initData runs on each resume, on each
 * pull-down refresh and on each received broadcast: it fetches the list asynchronously and pushes
 * it into the shared adapter. contacts holds the raw friends, while letterContacts is whatever the
 * adapter returns from getList after each update, and swipe-menu positions index into it. Rename
 * and delete post to the server and reload the list on success; an unauthorized reply clears
 * stored credentials and opens the login screen.
 */
package com.chat.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.results.AppResultBase;
import com.base.BaseFragment;
import com.base.OnBroadcastReceiveListener;
import com.chat.activity.ChatMessageActivity;
import com.chat.adapter.FriendAdapter;
import com.chat.xmpp.service.XXService;
import com.cinema.activity.LoginActivity;
import com.cinema.activity.R;
import com.cinema.model.UserFriendModel;
import com.cinema.model.UserSearchModel;
import com.cinema.services.UserService;
import com.config.XMPPConstant;
import com.evnodor.AsyncDataLoader;
import com.evnodor.AsyncImageLoader;
import com.evnodor.ILoadDataCallback;
import com.letterlistview.LetterListView;
import com.beldatia.OnMenuItemClickListener;
import com.beldatia.OnSwipeListener;
import com.beldatia.SwipeMenu;
import com.beldatia.SwipeMenuCreator;
import com.beldatia.SwipeMenuItem;
import com.beldatia.SwipeMenuListView;
import com.utils.DialogUtil;
import com.utils.FastJsonUtil;
import com.utils.PreferenceUtils;
import com.utils.StringUtil;
import com.utils.T;
import com.view.CustomDialog;
import com.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 朋友Fragment
 * 
 * @ClassName: FriendsFragment
 */
public class FriendsFragment extends BaseFragment implements XListView.IXListViewListener, OnBroadcastReceiveListener {
	/** 上下文 */
	private Context context;
	/**
	 * Progress dialog for rename and delete posts, built once in initialize from the attached
	 * activity.
	 */
	private Dialog mSubmitDialog;
	/** 实现主页回调接口 */
	private FragmentCallBack mFragmentCallBack;
	// 字母列表
	LetterListView letterListView;
	/**
	 * One adapter instance is given to both the letter index view and the swipe list, so both show
	 * the same data.
	 */
	FriendAdapter mRosterAdapter;
	private SwipeMenuListView mListView;
	/**
	 * Placeholder width for each swipe-menu button; initialize replaces it with the dimension
	 * resource value, and createMenu reads the field each time it builds a menu.
	 */
	private int menuItemWidth = 90;
	/** 好友列表数据 */
	private List<UserFriendModel> contacts;
	/**
	 * Holds the list returned by the adapter's getList; it must be reassigned after every
	 * setContainerList call so that swipe-menu positions match the rows shown.
	 */
	private List<UserFriendModel> letterContacts;
	/** 读取url地址 */
	private String requestUrl;
	/**
	 * Set to true before every fetch and passed to loadData as its last argument.
	 */
	private Boolean refreshing;
	/**
	 * Replaced with a new map for each request; the friend-list fetch sends it empty.
	 */
	private Map<String, Object> params;
	private AsyncDataLoader dataLoader;
	/**
	 * Last result delivered to any request callback; each callback stores the result here and then
	 * reads it back.
	 */
	private AsyncDataLoader.RequestResult infoResult;
	private AsyncImageLoader imageLoader;

	/** 加载失败图片 */
	protected ImageView loadtip;
	/** 圆形进度条 */
	protected ProgressBar progressbar;
	/** 广播接收者, onDestroy时注销 */
	private BroadcastReceiver broadcastReceiver;

	/**
	 * 绑定当前Activity为回调监听者
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Keeps the activity as the context as soon as the fragment attaches; initialize later
		// reassigns it from getActivity.
		context = activity;
		// 试图将Activity绑定为回调，如果未实现回调，则抛出异常
		try {
			// The host activity must implement FragmentCallBack, because isConnected asks it for
			// the XMPP service.
			mFragmentCallBack = (FragmentCallBack) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void initialize() {
		context = getActivity();
		dataLoader = new AsyncDataLoader();
		imageLoader = new AsyncImageLoader();

		// The cast holds because context comes from getActivity just above.
		mSubmitDialog = DialogUtil.getProgressDialog((Activity) this.context,
				getResources().getString(R.string.submit_data));

		//初始化左滑显示的宽度
		menuItemWidth = (int) getResources().getDimension(R.dimen.chat_listview_swipemenu_width);
		
		//注册广播接收
		registerBroadcastReceiver(this);
	}

	@Override
	protected int setLayoutView() {
		return R.layout.fragment_chat_friends;
	}

	/**
	 * 绑定子元素
	 * 
	 * @param view
	 *            Fragment加载子元素的View
	 */
	@Override
	public void bindChildren(View view) {
		// All view setup happens in initView, which needs the inflated layout from setLayoutView.
		initView(view);
	}

	@Override
	protected void onActive(boolean active) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from a chat or another screen shows fresh server
		// data.
		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in initialize, so no broadcast reaches the fragment
		// after it is destroyed.
		context.unregisterReceiver(broadcastReceiver);
	}

	private void initView(View view) {
		letterListView = (LetterListView) view.findViewById(R.id.contact_letter_listview);

		// Both lists exist before the adapter is built, so the fetch callback and the click
		// handlers always find a list, even before the first response.
		contacts = new ArrayList<UserFriendModel>();
		letterContacts = new ArrayList<UserFriendModel>();

		mRosterAdapter = new FriendAdapter(context, contacts);
		letterListView.setAdapter(mRosterAdapter);
		// The empty placeholder list is replaced here by the adapter's own list.
		letterContacts = mRosterAdapter.getList();

		initListView();
	}

	/**
	 * 初始化控件
	 * 
	 * @return void
	 */
	private void initListView() {
		// 初始化item视图
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent and then added to letterListView with MATCH_PARENT params, so
		// the swipe list fills the index view.
		View mlistView = inflater.inflate(R.layout.letter_list_container, null, false);
		// 初始化加载提示和进度条
		loadtip = (ImageView) mlistView.findViewById(R.id.load_tip);
		progressbar = (ProgressBar) mlistView.findViewById(R.id.progress_bar);

		mListView = (SwipeMenuListView) mlistView.findViewById(R.id.contact_letter_swipelistview);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		letterListView.addView(mlistView, lp);
		// Links the index bar to the swipe list so that tapping a letter can move that list.
		letterListView.setListView(mListView);

		setMenuCreator();
		setOnMenuItemClickListener();

		setOnItemClickListener();
		setOnItemLongClickListener();

		mListView.setAdapter(mRosterAdapter);
		
		// 初始化下拉刷新和上拉加载事件
		mListView.setPullRefreshEnable(true);
		// Only pull-down refresh is enabled; the whole list arrives in one request and onLoadMore
		// is empty.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		// Called last, after the list view, its menu and the adapter are attached.
		letterListView.initView();
	}
	
	/**
	 * 读取数据
	 * 
	 * @return void
	 */
	private void initData() {
		refreshing = true;
		requestUrl = "http://chat.example:2333//Social/RetriveMyFriends";
		params = new HashMap<String, Object>();
		showProgressBar();

		// Cleared before the request, so any failure, a null body or an unparsable body ends with
		// an empty list being pushed to the adapter below.
		contacts.clear();
		dataLoader.loadData(requestUrl, params, new ILoadDataCallback() {
			@Override
			public void onLoadComplete(AsyncDataLoader.RequestResult result) {
				infoResult = result;

				if (infoResult.status == AsyncDataLoader.ResultStatus.SUCCESS) {
					// On success the tip is hidden first; it is shown again only if Data is null
					// or empty, which uses status 2, the empty image.
					hideLoadTip();

					if (infoResult.result != null) {
						UserSearchModel userFriendListModel = FastJsonUtil.parseObject(infoResult.result,
								UserSearchModel.class);
						if (userFriendListModel != null) {
							if (userFriendListModel.Data != null && userFriendListModel.Data.size() > 0) {
								contacts.addAll(userFriendListModel.Data);

							} else {
								showLoadTip(2);
							}
						}
					}

				} else if (infoResult.status == AsyncDataLoader.ResultStatus.ERROR) {
					// A server error and an unauthorized reply both use status 3, the same empty
					// image; only the unauthorized case adds a toast.
					showLoadTip(3);

				} else if (infoResult.status == AsyncDataLoader.ResultStatus.NETERROR) {
					// A network failure uses status 4, the no-network image, and also shows a
					// toast.
					showLoadTip(4);
					T.showShort(context, R.string.net_error_tip);

				} else if (infoResult.status == AsyncDataLoader.ResultStatus.UNAUTHORIZED) {
					showLoadTip(3);
					T.showShort(context, R.string.login_not);

				}

				//更新AdapterList 和letterContacts
				mRosterAdapter.setContainerList(contacts);
				// Re-read after setContainerList so that the positions used by the swipe-menu
				// handler address the new rows.
				letterContacts = mRosterAdapter.getList();
				mRosterAdapter.notifyDataSetChanged();

				// The refresh indicator and progress bar are cleared on every status, including
				// ones not matched above.
				mListView.stopRefresh();
				hideProgressBar();
			}
		}, refreshing);
	}

	/**
	 * 滑动菜单覆盖代理
	 */
	public void setMenuCreator() {

		mListView.setMenuCreator(new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Only rows of view type 1 get the two-button menu; rows of any other type get no
				// buttons.
				switch (menu.getViewType()) {
				case 1:
					createMenu(menu);
					break;
				}
			}

			private void createMenu(SwipeMenu menu) {
				// The buttons are added in this order: remark first, delete second. That order
				// matches indexes 0 and 1 in onMenuItemClick.
				SwipeMenuItem item1 = new SwipeMenuItem(context);
				item1.setBackground(R.color.dark_gray);
				item1.setWidth(menuItemWidth);
				// set item title
				item1.setTitle(getResources().getString(R.string.remark));
				item1.setTitleColor(getResources().getColor(R.color.white));
				item1.setTitleSize((int) getResources().getDimension(R.dimen.text_size_tinyer));
				menu.addMenuItem(item1);

				SwipeMenuItem item2 = new SwipeMenuItem(context);
				item2.setBackground(R.color.dark_gray);
				item2.setWidth(menuItemWidth);
				item2.setTitle(getResources().getString(R.string.delete));
				item2.setTitleColor(getResources().getColor(R.color.white));
				item2.setTitleSize((int) getResources().getDimension(R.dimen.text_size_tinyer));
				menu.addMenuItem(item2);
				
			}
		});
	}

	/**
	 * 滑动菜单点击事件处理
	 */
	public void setOnMenuItemClickListener() {
		mListView.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The position indexes letterContacts, the adapter's current list.
				UserFriendModel item = letterContacts.get(position);

				// Both actions require the host's XMPP service to exist and be authenticated;
				// otherwise only a toast is shown.
				if (!isConnected()) {
					T.showShort(getActivity(), R.string.net_fail_hint);
				} else {
					switch (index) {
					case 0:
						renameRosterItemDialog(item);
						break;

					case 1:
						// The id is sent as a string to the server, and the nickname fills the
						// confirmation text.
						removeRosterItemDialog(item.Id.toString(), item.NickName);
						break;
					}
				}
			}
		});
	}

	void renameRosterItemDialog(final UserFriendModel item) {
		LayoutInflater factory = LayoutInflater.from(context);
		View view = factory.inflate(R.layout.custom_edittext_dialog, null);
		TextView messageView = (TextView) view.findViewById(R.id.text);
		messageView.setText(getString(R.string.RenameEntry_summ, item.NickName));
		final EditText input = (EditText) view.findViewById(R.id.editText);
		// Prefills the remark if there is one, otherwise the nickname, so confirming without
		// editing resends the current display name.
		input.setText(StringUtil.isNullOrEmpty(item.Remarks) ? item.NickName : item.Remarks);

		new CustomDialog.Builder(getActivity()).setTitle(R.string.RenameEntry_title).setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newName = input.getText().toString();
						// An empty entry sends no request.
						if (!StringUtil.isNullOrEmpty(newName)) {
							renameFriend(item.Id.toString(), newName);
						}
					}

				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Ignore
					}

				}).create().show();
	}

	void removeRosterItemDialog(final String userId, String userName) {
		new CustomDialog.Builder(getActivity())
				.setTitle(R.string.deleteRosterItem_title)
				.setMessage(getString(R.string.deleteRosterItem_text, userName))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A null id leaves the dialog open and sends nothing.
						if (userId != null) {
							deleteFriend(userId);
							dialog.dismiss();
						}
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				}).create().show();
	}

	public void deleteFriend(final String userId) {
		requestUrl = "http://chat.example:2333/Social/DeleteFriend";

		params = new HashMap<String, Object>();
		// The server expects the friend's id under the key FriendId.
		params.put("FriendId", userId);

		// Shows the submit dialog only if it is not already showing, so it is never shown twice.
		if (mSubmitDialog != null && !mSubmitDialog.isShowing()) {
			mSubmitDialog.show();
		}

		dataLoader.postData(requestUrl, params, new ILoadDataCallback() {
			@Override
			public void onLoadComplete(AsyncDataLoader.RequestResult result) {
				infoResult = result;

				if (infoResult.status == AsyncDataLoader.ResultStatus.SUCCESS) {
					if (infoResult.result != null) {
						AppResultBase resultModel = FastJsonUtil.parseObject(infoResult.result, AppResultBase.class);
						if (resultModel != null) {
							// ResultStatus true triggers a full reload through initData; false
							// shows the server's own message.
							if (resultModel.ResultStatus) {
								initData();
							} else {
								T.showShort(context, resultModel.Message);
							}
						}
					}

				} else if (infoResult.status == AsyncDataLoader.ResultStatus.ERROR) {
					T.showShort(context, "好友删除失败");
				} else if (infoResult.status == AsyncDataLoader.ResultStatus.NETERROR) {
					T.showShort(context, R.string.net_error_tip);
				} else if (infoResult.status == AsyncDataLoader.ResultStatus.UNAUTHORIZED) {
					// An unauthorized reply logs the user out instead of showing a toast.
					logout();
				}

			}
		});

		if (mSubmitDialog != null && mSubmitDialog.isShowing()) {
			mSubmitDialog.dismiss();
		}
	}

	public void renameFriend(String userId, String remark) {
		requestUrl = "http://chat.example:2333/Social/ChangeFriendRemark";

		params = new HashMap<String, Object>();
		params.put("FriendId", userId);
		// The new name goes under Remark, next to the same FriendId key that delete uses.
		params.put("Remark", remark);

		if (mSubmitDialog != null && !mSubmitDialog.isShowing()) {
			mSubmitDialog.show();
		}

		dataLoader.postData(requestUrl, params, new ILoadDataCallback() {
			@Override
			public void onLoadComplete(AsyncDataLoader.RequestResult result) {
				infoResult = result;

				if (infoResult.status == AsyncDataLoader.ResultStatus.SUCCESS) {
					if (infoResult.result != null) {
						AppResultBase resultModel = FastJsonUtil.parseObject(infoResult.result, AppResultBase.class);
						if (resultModel != null) {
							if (resultModel.ResultStatus) {
								// A successful change reloads the whole list, so the new remark
								// appears through the adapter's normal update.
								initData();
							} else {
								T.showShort(context, resultModel.Message);
							}
						}
					}

				} else if (infoResult.status == AsyncDataLoader.ResultStatus.ERROR) {
					T.showShort(context, "好友备注名修改失败");
				} else if (infoResult.status == AsyncDataLoader.ResultStatus.NETERROR) {
					T.showShort(context, R.string.net_error_tip);
				} else if (infoResult.status == AsyncDataLoader.ResultStatus.UNAUTHORIZED) {
					logout();
				}

			}
		});

		if (mSubmitDialog != null && mSubmitDialog.isShowing()) {
			mSubmitDialog.dismiss();
		}
	}

	/**
	 * 短按点击事件处理
	 */
	public void setOnItemClickListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the row through the adapter's getContacts list, using the id argument as
				// the index.
				UserFriendModel contact = mRosterAdapter.getContacts().get((int) id);

				// 字母分组项不进入会话
				if (!contact.IsLetter) {
					// The JID is the friend id plus the fixed chat domain, and it is passed as the
					// intent's data URI.
					String jid = contact.Id + "@chat.example";
					Uri userNameUri = Uri.parse(jid);
					Intent toChatIntent = new Intent(getActivity(), ChatMessageActivity.class);
					toChatIntent.setData(userNameUri);

					toChatIntent.putExtra("IdentityUserId", contact.Id.toString());
					toChatIntent.putExtra("IdentityUserName", contact.UserName);
					// The chat title prefers the remark over the nickname, the same rule the
					// rename dialog uses.
					toChatIntent.putExtra("UserNickName", StringUtil.isNullOrEmpty(contact.Remarks) ? contact.NickName
							: contact.Remarks);
					toChatIntent.putExtra("UserAvatarPath", contact.AvatarPath);

					// 进入会话界面
					startActivityForResult(toChatIntent, XMPPConstant.CHAT_MESSAGE_BACK);
				}
			}
		});
	}

	/**
	 * 长按点击事件处理
	 */
	public void setOnItemLongClickListener() {
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				UserFriendModel item = letterContacts.get((int) id);
				// Returns false, so the long press is not consumed.
				return false;
			}
		});
	}

	/**
	 * 滑动删除回调代理
	 */
	public void setOnSwipeListener() {
		mListView.setOnSwipeListener(new OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// Pull-down refresh reruns the full fetch; initData's callback calls stopRefresh.
		initData();
	}

	// 加载更多
	@Override
	public void onLoadMore() {

	}


	private boolean isConnected() {
		// A null service counts as not connected, so the check never dereferences it.
		XXService service = mFragmentCallBack.getService();
		return service != null && service.isAuthenticated();
	}

	/**
	 * 显示加载提示
	 * 
	 * @return void
	 */
	public void showLoadTip(int loadStatus) {
		// Status 2 and 3 show the empty image, 4 shows the no-network image, and any other value
		// hides the tip. The null checks cover calls made before initListView has run.
		switch (loadStatus) {
		case 2:
			if (loadtip != null) {
				loadtip.setImageResource(R.drawable.load_tip_null);
				loadtip.setVisibility(View.VISIBLE);
			}
			break;

		case 3:
			if (loadtip != null) {
				loadtip.setImageResource(R.drawable.load_tip_null);
				loadtip.setVisibility(View.VISIBLE);
			}
			break;

		case 4:
			if (loadtip != null) {
				loadtip.setImageResource(R.drawable.load_tip_nonet);
				loadtip.setVisibility(View.VISIBLE);
			}
			break;

		default:
			if (loadtip != null) {
				loadtip.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * 隐藏加载提示
	 * 
	 * @return void
	 */
	public void hideLoadTip() {
		if (loadtip != null) {
			loadtip.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示进度条
	 * 
	 * @return void
	 */
	public void showProgressBar() {
		if (progressbar != null) {
			progressbar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏进度条
	 * 
	 * @return void
	 */
	public void hideProgressBar() {
		if (progressbar != null) {
			progressbar.setVisibility(View.GONE);
		}
	}

	/**
	 * 注销
	 */
	public void logout() {
		// 清空登录信息
		UserService.removeUserIdentity();
		// Overwrites the stored login token and password with empty strings after the identity is
		// removed.
		PreferenceUtils.setPrefString(context, "IdentityLoginToken", "");
		PreferenceUtils.setPrefString(context, "IdentityPassword", "");
		// 清空聊天信息
		PreferenceUtils.setPrefString(context, "ChatPassword", "");

		Intent intent = new Intent(context, LoginActivity.class);
		// Opens the login screen; this fragment starts no other navigation here.
		startActivity(intent);
	}

	@Override
	public void onBroadcastReceive(Context context, Intent intent) {
		// Any of the four registered actions triggers a full reload; the intent's contents are not
		// read.
		initData();
	}

	/**
	 * 注册需要接收广播的Intent
	 */
	public void registerBroadcastReceiver(final OnBroadcastReceiveListener listener) {
		// The receiver only forwards to the listener, which is this fragment in initialize.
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
		intentFilter.addAction("FRIEND_REFRESH");

		// Registered on context, the same field that onDestroy unregisters from.
		context.registerReceiver(broadcastReceiver, intentFilter);
	}

}
