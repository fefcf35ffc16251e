/*
 * Searches for other users by the text typed into a field. Tapping the search button sends that
 * text as telOrNick and shows the matches, each with an add button. initData only clears the
 * results, so the list starts empty until the first search. onResume also empties it when the
 * token is empty. Request state lives in fields inherited from BaseSearchFragment.
 */
package com.chat.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chat.adapter.ChatSearchListAdapter;
import com.cinema.activity.R;
import com.cinema.interfaces.OnBtnClickListener;
import com.cinema.model.UserSearchModel;
import com.evnodor.AsyncDataLoader;
import com.evnodor.ILoadDataCallback;
import com.utils.FastJsonUtil;
import com.utils.StringUtil;
import com.utils.T;
import com.xlistview.XListView;

import java.util.HashMap;

@SuppressLint("InflateParams") public class SearchRosterFragment extends BaseSearchFragment implements View.OnClickListener,OnBtnClickListener{

	private EditText search_key;
	private TextView btn_search;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_chat_search_roster, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Unlike the film fans page, no request runs at creation; results appear only after the
		// search button is tapped.
		initView(view);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
	}
	   
	
	@Override
	public void onResume(){
		super.onResume();
		// With no token the previous matches are dropped, so they do not remain visible after a
		// logout.
		if(StringUtil.isNullOrEmpty(userIdentity.Token)){
			userList.clear();
			chatSearchAdapter.notifyDataSetChanged();
		}
	}

	
	private void initView(View view){
		search_key = (EditText)view.findViewById(R.id.search_key);
		btn_search = (TextView)view.findViewById(R.id.btn_search);
		progressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
		userListView = (XListView)view.findViewById(R.id.search_roster_list);
		chatSearchAdapter = new ChatSearchListAdapter(getActivity(),userList);
		userListView.setAdapter(chatSearchAdapter);
		userListView.setPullRefreshEnable(false);
		userListView.setPullLoadEnable(false);
		chatSearchAdapter.setOnBtnAddClickListener(this);
		
		btn_search.setOnClickListener(this);
	}
	
	@Override
	public void initData(){
		userList.clear();
		chatSearchAdapter.notifyDataSetChanged();
	}
	

	public void searchUser(){
		refreshing = true;
		// The text is sent unchanged; an empty field is still sent as an empty string.
		telOrNick = search_key.getText().toString();
		requestUrl = "http://cinema-api.example:2333//Social/SearchUserByTelOrNick";
		params = new HashMap<String, Object>();
		params.put("telOrNick", telOrNick);
		showProgressBar();

		// Old matches disappear from the screen as soon as a new search starts, before any
		// response arrives.
		userList.clear();
		chatSearchAdapter.notifyDataSetChanged();
		dataLoader.loadData(requestUrl, params,
				new ILoadDataCallback() {
			@Override
			public void onLoadComplete(AsyncDataLoader.RequestResult result) {
				infoResult = result;
				if (infoResult.status == AsyncDataLoader.ResultStatus.SUCCESS) {
					if (infoResult.result != null) {
						UserSearchModel userSearchModel = FastJsonUtil.parseObject(infoResult.result, UserSearchModel.class);
						if(null!=userSearchModel && null != userSearchModel.Data){
							// An empty or missing Data list leaves the already-cleared list as it
							// is; the earlier notify has already drawn it empty.
							if(userSearchModel.Data.size()>0){
								userList.addAll(userSearchModel.Data);
								chatSearchAdapter.notifyDataSetChanged();
							}
						}
					}
				} else if (infoResult.status == AsyncDataLoader.ResultStatus.ERROR) {
				} else if (infoResult.status == AsyncDataLoader.ResultStatus.NETERROR) {
					T.showShort(context,R.string.net_error_tip);
				} else if(infoResult.status == AsyncDataLoader.ResultStatus.UNAUTHORIZED){
					T.showShort(context,R.string.login_not);
				}
				// The progress bar is hidden for every status, including ERROR, which otherwise
				// does nothing.
				hideProgressBar();
			}
		}, refreshing);
	}
	
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch(viewId){
		// Only btn_search is registered to this listener in initView, so this is the one case
		// handled.
		case R.id.btn_search:
			searchUser();
			break;
		}
	}

	@Override
	public void onBtnClick(int position) {
		// The tapped row's user is stored in the inherited userProfileModel before sendAddMessage
		// runs, so the add request goes to that user.
		userProfileModel = userList.get(position);
		sendAddMessage();
	}

}
