/*
 * Hosts three search pages, film fans, roster and contact, in a pager whose page is chosen from a
 * tab menu. initialize builds the fragment list and the title list in the same order, so tab index
 * i selects page i. bindChildren then wires the views. searchType holds the current index and
 * starts at 1, the roster page.
 */
package com.chat.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.base.BaseFragment;
import com.chat.adapter.ChatSearchPagerAdapter;
import com.cinema.activity.R;
import com.utils.DisplayMetricsUtils;
import com.view.CustomViewPager;
import com.view.SlideTabMenu;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment{

	FragmentCallBack mFragmentCallBack;	
    Context context;
    
    /**
     * Index 1 selects the second entry of fragmentList, SearchRosterFragment, when the view first
     * opens.
     */
    int searchType = 1;
    
    SlideTabMenu chat_search_type;
    CustomViewPager chat_search_viewpager;
    ChatSearchPagerAdapter chatSearchPagerAdapter;
    List<Fragment> fragmentList;
    List<String> searchTypes;
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement FragmentCallBack; if it does not, attaching throws
			// a ClassCastException.
			mFragmentCallBack = (FragmentCallBack) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
				+ " must implement OnHeadlineSelectedListener");
		}
	}
	
	@Override
	protected void initialize() {
		context = getActivity();
		fragmentList = new ArrayList<Fragment>();
		// This order must match the titles added below, because tab and page indexes are used
		// interchangeably.
		fragmentList.add(new SearchFilmFansFragment());
		fragmentList.add(new SearchRosterFragment());
		fragmentList.add(new SearchContactFragment());
		searchTypes = new ArrayList<String>();
		searchTypes.add(getResources().getString(R.string.search_type_filmfans));
		searchTypes.add(getResources().getString(R.string.search_type_roster));
		searchTypes.add(getResources().getString(R.string.search_type_contact));
	}

	@Override
	protected int setLayoutView() {
		return R.layout.fragment_chat_search;
	}

	@Override
	public void bindChildren(View view) {	
		initView(view);
	}
	
	@Override
	protected void onActive(boolean explicit) {
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	

	private void initView(View view){
		chat_search_type = (SlideTabMenu)view.findViewById(R.id.chat_search_type);
		chat_search_viewpager = (CustomViewPager)view.findViewById(R.id.chat_search_viewpager);
		float mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
		mScreenWidth = mScreenWidth - DisplayMetricsUtils.dp2px(20);
		// Tabs share the screen width less 20dp equally. For example, a 1080px screen at density 3
		// gives 1080 − 60 = 1020, and 1020 / 3 = 340px per tab.
		final float mRadioWidth = mScreenWidth/searchTypes.size();
		chat_search_type.setRadioBtnWidth(mRadioWidth,0);
		// The index is set before initRadioButton builds the buttons, so the initial tab matches
		// the page chosen at setCurrentItem below.
		chat_search_type.setCurrentIdex(searchType);
		chat_search_type.initRadioButton(context, searchTypes);
		
		// The child fragment manager is used so the three pages are nested under this fragment's
		// own lifecycle.
		chatSearchPagerAdapter = new ChatSearchPagerAdapter(getChildFragmentManager(),
						context, fragmentList);
		chat_search_viewpager.setAdapter(chatSearchPagerAdapter);
		chat_search_viewpager.invalidate();
		chat_search_viewpager.setScanScroll(false);
		chatSearchPagerAdapter.notifyDataSetChanged();
		chat_search_viewpager.setCurrentItem(searchType);
		
		chat_search_type.setOnSlideTabMenuClickListener(new 
				SlideTabMenu.OnSlideTabMenuClickListener() {
				
				@Override
				public void onSlideTabMenuClick(int index) {
					// Keeps searchType in step with the tab so the pager and menu agree on the
					// current page.
					searchType = index;
					chat_search_viewpager.setCurrentItem(searchType);
				}
		});
	}
}
