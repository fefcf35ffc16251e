/*
 * Serves pages from a fixed fragment list by position, and the page count is the list size.
 * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, so later
 * changes to the list do not replace pages already created.
 */
package com.chat.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 聊天页面(好友/对话/添加)的分页适配器
 */
public class ChatPagerAdapter extends FragmentPagerAdapter {
	private Context context;
	private List<Fragment> fragmentList;

	public ChatPagerAdapter(FragmentManager fm, Context context, List<Fragment> fragmentList) {
		super(fm);
		this.context = context;
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
