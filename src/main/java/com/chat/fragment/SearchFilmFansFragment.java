/*
 * Shows the films the user recently watched as a strip of image tabs and, for the chosen film,
 * lists other users who watched it, each with an add button. initData fetches the recent films,
 * fills filmList, builds the tab strip and then chains loadFilmUser for the first film. Tapping a
 * tab runs loadFilmUser for that position. Both requests overwrite the same inherited requestUrl,
 * params, refreshing and infoResult fields. Login, logout and expiry broadcasts rerun initData,
 * and onResume empties both lists whenever the token is empty.
 */
package com.chat.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.base.OnBroadcastReceiveListener;
import com.chat.adapter.ChatSearchListAdapter;
import com.cinema.activity.R;
import com.cinema.entity.Film;
import com.cinema.interfaces.OnBtnClickListener;
import com.cinema.model.FilmWatchModel;
import com.cinema.model.UserSearchModel;
import com.evnodor.AsyncDataLoader;
import com.evnodor.ILoadDataCallback;
import com.utils.DisplayMetricsUtils;
import com.utils.FastJsonUtil;
import com.utils.StringUtil;
import com.utils.T;
import com.view.SlideTabImageMenu;
import com.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class SearchFilmFansFragment extends BaseSearchFragment implements View.OnClickListener,SlideTabImageMenu.OnSlideTabImageMenuClickListener,OnBtnClickListener,OnBroadcastReceiveListener{

	SlideTabImageMenu filmTabImageMenu;
	/**
	 * Tab positions in the image menu follow this list's order, because initRadioButton is built
	 * from it; onSlideTabImageMenuClick indexes it directly with the tapped position.
	 */
	private List<Film> filmList = new ArrayList<Film>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_chat_search_filmfans, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		// Must follow initView, since initData touches filmTabImageMenu and chatSearchAdapter,
		// which are created there.
		initData();
	}
	  
	@Override
	public void onResume(){
		super.onResume();
		// An empty or null token wipes both the films and the users and rebuilds the tab strip
		// from the empty list, so results from an earlier session do not stay on screen.
		if(StringUtil.isNullOrEmpty(userIdentity.Token)){
			filmList.clear();
			filmTabImageMenu.initRadioButton(context, filmList);
			userList.clear();
			chatSearchAdapter.notifyDataSetChanged();
		}
	}

	private void initView(View view){
		progressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
		userListView = (XListView)view.findViewById(R.id.search_filmfans_list);
		chatSearchAdapter = new ChatSearchListAdapter(getActivity(),userList);
		userListView.setAdapter(chatSearchAdapter);
		userListView.setPullRefreshEnable(false);
		userListView.setPullLoadEnable(false);
		chatSearchAdapter.setOnBtnAddClickListener(this);
		
		filmTabImageMenu = (SlideTabImageMenu) view.findViewById(R.id.film_filmfans_imagemenu);
		// Each film tab gets a fixed width of 90dp converted to pixels; the second argument is
		// passed as 0.
		filmTabImageMenu.setRadioBtnWidth(DisplayMetricsUtils.dp2px(90),0);
		filmTabImageMenu.setOnSlideTabImageMenuClickListener(this);
		// The strip stays hidden until at least one recent film has been received.
		filmTabImageMenu.setVisibility(View.GONE);
	}
	
	@Override
	public void initData(){
		refreshing = true;
		requestUrl = "http://cinema-api.example:2333//Social/MyRecentWatching";
		// This request sends no parameters, so the map stays empty.
		params = new HashMap<String, Object>();
		showProgressBar();
		// Both lists are cleared before the request, so a reload triggered by a broadcast replaces
		// the earlier results instead of appending to them.
		filmList.clear();
		userList.clear();

		filmTabImageMenu.setVisibility(View.GONE);
		chatSearchAdapter.notifyDataSetChanged();
		dataLoader.loadData(requestUrl, params,
				new ILoadDataCallback() {
			@Override
			public void onLoadComplete(AsyncDataLoader.RequestResult result) {
				infoResult = result;
				if (infoResult.status == AsyncDataLoader.ResultStatus.SUCCESS) {
					if (infoResult.result != null) {
						// A null model, null Data or empty Data leaves both lists empty and the
						// tab strip hidden.
						FilmWatchModel resultFilmModel = FastJsonUtil.parseObject(infoResult.result, FilmWatchModel.class);
						if(null!=resultFilmModel && null != resultFilmModel.Data){
							if(resultFilmModel.Data.size()>0){
								filmList.addAll(resultFilmModel.Data);
								filmTabImageMenu.initRadioButton(context, filmList);
								if(filmList.size()>0){
									filmTabImageMenu.setVisibility(View.VISIBLE);
									// The first film is selected automatically. Its fans are
									// fetched by a second request started inside this callback, so
									// the two loads always run one after the other.
									Film film = filmList.get(0);
									loadFilmUser(film.Id);
								}
								filmTabImageMenu.setVisibility(View.VISIBLE);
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
	
	public void loadFilmUser(UUID filmId){
		refreshing = true;
		requestUrl = "http://cinema-api.example:2333//Social/FindUserByRecentWatchingFilm";
		params = new HashMap<String, Object>();
		// The film's UUID is sent under the key FilmId; onSlideTabImageMenuClick supplies it from
		// the tapped Film.
		params.put("FilmId", filmId);
		showProgressBar();
		dataLoader.loadData(requestUrl, params,
				new ILoadDataCallback() {
			@Override
			public void onLoadComplete(AsyncDataLoader.RequestResult result) {
				infoResult = result;
				// The list is cleared inside the callback before the status is checked, so a
				// failed request leaves it empty rather than showing the previous film's fans.
				userList.clear();
				if (infoResult.status == AsyncDataLoader.ResultStatus.SUCCESS) {
					if (infoResult.result != null) {
						UserSearchModel resultUserModel = FastJsonUtil.parseObject(infoResult.result, UserSearchModel.class);
						if(null!=resultUserModel && null != resultUserModel.Data && resultUserModel.Data.size()>0){
							userList.addAll(resultUserModel.Data);
						}
					}
				} else if (infoResult.status == AsyncDataLoader.ResultStatus.ERROR) {
				} else if (infoResult.status == AsyncDataLoader.ResultStatus.NETERROR) {
					T.showShort(context,R.string.net_error_tip);
				}
				// The adapter is refreshed for every outcome because the list was cleared
				// unconditionally above.
				chatSearchAdapter.notifyDataSetChanged();
				hideProgressBar();
			}
		}, refreshing);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	@Override
	public void onSlideTabImageMenuClick(int position) {
		// The position comes from the tab menu and maps one-to-one onto filmList; a null Film at
		// that index sends no request.
		Film film = filmList.get(position);
		if(null != film){
			loadFilmUser(film.Id);
		}
	}

	@Override
	public void onBtnClick(int position) {
		// The tapped row's user is stored in the inherited userProfileModel before sendAddMessage
		// runs, so the add request goes to that user.
		userProfileModel = userList.get(position);
		sendAddMessage();
	}
	
	@Override
	public void onBroadcastReceive(Context context, Intent intent) {
		// All three auth actions registered below trigger a full reload from scratch.
		initData();
	}
	
	@Override
	public void registerBroadcastReceiver(final OnBroadcastReceiveListener listener) {
		// The receiver only forwards to the given listener. It is kept in the inherited
		// broadcastReceiver field and registered on the inherited context.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				listener.onBroadcastReceive(context, intent);
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		// These action strings must match exactly what the senders broadcast, or no reload
		// happens.
		intentFilter.addAction("USER_LOGIN");
		intentFilter.addAction("USER_LOGIN_OUT");
		intentFilter.addAction("USER_LOGIN_EXPIRED");
		context.registerReceiver(broadcastReceiver, intentFilter);
	}
	
}
