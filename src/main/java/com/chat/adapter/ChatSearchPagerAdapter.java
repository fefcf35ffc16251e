/*
 * Behaves exactly as ChatPagerAdapter, passing all three arguments to it and adding no behaviour
 * of its own.
 */
package com.chat.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 添加好友页面(影迷/查找/通讯录)的分页适配器
 */
public class ChatSearchPagerAdapter extends ChatPagerAdapter {

	public ChatSearchPagerAdapter(FragmentManager fm, Context context, List<Fragment> fragmentList) {
		super(fm, context, fragmentList);
	}
}
