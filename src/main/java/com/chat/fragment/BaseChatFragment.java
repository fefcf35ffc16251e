/*
 * Base for chat fragments hosted by MainActivity. onCreate casts the host and calls initialize.
 * onCreateView inflates the layout id returned by setLayoutView and passes the view to
 * bindChildren. setActive calls onActive.
 */
package com.chat.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cinema.activity.MainActivity;

/**
 * Fragment基类
 */
public abstract class BaseChatFragment extends Fragment {

	/**
	 * 当前的主Activity
	 */
	protected MainActivity activity;

	/**
	 * 该Fragment的view
	 */
	protected View mainView;

	/**
	 * 判断是否已经调用过setActive
	 */
	protected boolean initialized = false; // 判断是否第一次调用

	/**
	 * 网络是否出错
	 */
	protected boolean netError;

	/**
	 * 加载控件
	 * 
	 * @param view
	 */
	protected abstract void bindChildren(View view);
    
	
	
	/**
	 * 初始化数据
	 */
	protected abstract void initialize();

	/**
	 * 对Fragment的监听
	 * 
	 * @param isvisible
	 */
	protected abstract void onActive(boolean isvisible);

	/**
	 * 设置加载的layout 
	 */
	protected abstract int setLayoutView();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This throws ClassCastException if the host is not a MainActivity. initialize runs before
		// onCreateView, so mainView is still null inside it.
		activity = (MainActivity) getActivity();
		initialize();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int layoutId = setLayoutView();
		mainView = inflater.inflate(layoutId, container, false);
		bindChildren(mainView);
		return mainView;
	}

	/**
	 * 设置显示状态
	 */
	public void setActive() {
		// onActive receives the flag before it flips: false on the first call and true on every
		// later one.
		onActive(initialized);
		if (!initialized)
			initialized = true;
	}

}
