/*
 * Finds registered users whose phone numbers are in the device's address book or on the SIM card.
 * When the view is created, a background thread collects the valid mobile numbers from the phone
 * contacts and then the SIM contacts into parallel name and number lists. A main-thread handler
 * then sends the numbers to the server as JSON, and the matches fill the shared user list. Tapping
 * a result's add button selects that user and sends the add request.
 */
package com.chat.fragment;

import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.chat.adapter.ChatSearchListAdapter;
import com.cinema.activity.R;
import com.cinema.interfaces.OnBtnClickListener;
import com.cinema.model.UserSearchModel;
import com.evnodor.AsyncDataLoader;
import com.evnodor.ILoadDataCallback;
import com.utils.FastJsonUtil;
import com.utils.StringUtil;
import com.utils.VerificateUtil;
import com.xlistview.XListView;

import java.util.ArrayList;

/**
 * 
 * 通讯录好友Fragment
 */
public class SearchContactFragment extends BaseSearchFragment implements OnBtnClickListener {
	
	// 查询联系人的列
	private static final String[] PHONES_PROJECTION = new String[] {
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID };// 姓名 号码 联系人id
	// 联系人的显示名称
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	// 电话号码
	private static final int PHONES_NUMBER_INDEX = 1;
	private Dialog mSubmitDialog;
	
	//联系人名称
	private ArrayList<String> mContactsName = new ArrayList<String>();

	//联系人号码
	private ArrayList<String> mContactsNumber = new ArrayList<String>();

		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chat_search_contact, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);			
		this.initView(view);
		this.initData();
	}
	
	/**
	 * Without a login token the earlier results are cleared, so no user's matches stay on screen
	 * after logout.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (StringUtil.isNullOrEmpty(userIdentity.Token)) {
			userList.clear();
			chatSearchAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 绑定控件
	 */
	private void initView(View view) {
		progressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
		userListView = (XListView) view.findViewById(R.id.search_contact_list);		
		chatSearchAdapter = new ChatSearchListAdapter(getActivity(), userList);
		userListView.setAdapter(chatSearchAdapter);
		userListView.setPullRefreshEnable(false);
		userListView.setPullLoadEnable(false);
		chatSearchAdapter.setOnBtnAddClickListener(this);
	}
	
	@Override
	public void initData() {		
		// Created on the thread that runs initData, which is the thread that gets the result
		// message and starts the request. msg.obj is true when the phone contacts were read, and
		// only then are the servers queried.
		final Handler loadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
					boolean result = (Boolean) msg.obj;
					if(result){					
						findUserByPhoneBook();
					}					
				} 
		    };
		   
		    
		new Thread() {
			public void run() { 
				boolean result = true;
				try {
					// A failure reading phone contacts skips the request, while a SIM failure is
					// only logged, and the phone numbers are still sent.
					getPhoneContacts();
					try {
						getSIMContacts();
					} catch (Exception e) {
						// 读不到SIM卡联系人时, 只查手机通讯录
						e.printStackTrace();
					}
					// The number lists are filled before this message is sent, so the handler sees
					// the finished lists.
					loadHandler.sendMessage(loadHandler.obtainMessage(0, result));
				} catch (Exception e) {
					loadHandler.sendMessage(loadHandler.obtainMessage(0, !result));
				}			
			}
		}.start();		
	}
	
	/**
	 * The previous results are cleared and the progress bar is shown before the request. Only a
	 * response with a non-empty Data list adds rows. ERROR is silent, NETERROR and UNAUTHORIZED
	 * show toasts, and the progress bar is hidden whatever the status.
	 */
	public void findUserByPhoneBook(){
		 refreshing = true;
         requestUrl = "http://chat.example:2333//Social/FindUserByPhoneBook";
         // Only the numbers are sent; the names collected alongside them are not used by this
         // request.
         String jsonString = FastJsonUtil.toJSONString(mContactsNumber,true);
         
		 showProgressBar();
		 userList.clear();
		 chatSearchAdapter.notifyDataSetChanged();
         dataLoader.loadDataByContentType(requestUrl, jsonString, new ILoadDataCallback() {
           @Override
           public void onLoadComplete(AsyncDataLoader.RequestResult result) {
              infoResult = result;
              if (infoResult.status == AsyncDataLoader.ResultStatus.SUCCESS) {
                 if (infoResult.result != null) {
                    final UserSearchModel resultPhoneBookModel = FastJsonUtil.parseObject(infoResult.result,UserSearchModel.class);
                    if (resultPhoneBookModel != null&& resultPhoneBookModel.Data != null&& resultPhoneBookModel.Data.size() > 0) {
                    	userList.addAll(resultPhoneBookModel.Data);                  
                        chatSearchAdapter.notifyDataSetChanged();
                    }
                 }
              } else if (infoResult.status == AsyncDataLoader.ResultStatus.ERROR) {

              }
              else if (infoResult.status == AsyncDataLoader.ResultStatus.NETERROR) {
                 com.utils.T.showShort(context, R.string.net_error_tip);
              }
              else if (infoResult.status == AsyncDataLoader.ResultStatus.UNAUTHORIZED) {
                 com.utils.T.showShort(context, R.string.login_not);
              }
              hideProgressBar();
           }
        });
	}
	   
    /** 得到手机通讯录联系人信息 **/
    private void getPhoneContacts() {
        ContentResolver resolver = context.getContentResolver();
        // 获取手机联系人
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,PHONES_PROJECTION, null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                //得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                //当手机号码为空的或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                //先replace()方法，替换手机号码中所有的“+86”、分隔符“-”和空格“ ”，校验合法性
                phoneNumber = phoneNumber.replace("+86", "").replace("-", "").replace(" ", "");
    			if (VerificateUtil.isMobileNO(phoneNumber)) {
    				//得到联系人名称
                    String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                    // Names and numbers are appended in pairs, so both lists stay the same length
                    // and share indexes.
                    mContactsName.add(contactName);
                    mContactsNumber.add(phoneNumber);
    			}
            }
            phoneCursor.close();
        }
    }
    

    /** 得到手机SIM卡联系人信息 **/
    private void getSIMContacts() {
        ContentResolver resolver = context.getContentResolver();
        // Reads the SIM contacts through the same projection and column indexes as the phone
        // query; any failure here is caught by initData.
        Uri uri = Uri.parse("content://icc/adn");
        Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null,null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                //得到手机号码  
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                //当手机号码为空的或者为空字段 跳过当前循环  
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
              //先replace()方法，替换手机号码中所有的“+86”、分隔符“-”和空格“ ”，校验合法性
    			phoneNumber = phoneNumber.replace("+86", "").replace("-", "").replace(" ", "");
    			    			
    			if (VerificateUtil.isMobileNO(phoneNumber)) {
    				//得到联系人名称  
                    String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                    mContactsName.add(contactName);
                    // A number stored both on the phone and on the SIM is appended twice.
                    mContactsNumber.add(phoneNumber);
    			}
            }
            phoneCursor.close();
        }
    }

	@Override
	public void onBtnClick(int position) {
		// The adapter's position indexes userList, and the selected entry is stored in
		// userProfileModel for sendAddMessage to use.
		userProfileModel = userList.get(position);
		sendAddMessage();
	}	
}
