/*
 * Base for fragments hosted in MainActivity and selected by index. onCreate casts the host to
 * MainActivity and calls initialize before any view exists; onCreateView inflates the id from
 * setLayoutView and hands the view to bindChildren. onResume calls onFragmentResume only when the
 * host's current index equals fragmentIndex.
 */
package com.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cinema.activity.MainActivity;

public abstract class BaseFragment extends Fragment {
	public int fragmentIndex;
	protected boolean netError;// 处于网络异常时状态
	protected View mainView; // 主视图

	protected MainActivity activity;
	protected boolean initialized = false;

	protected abstract void initialize(); // 初始化数据

	protected abstract int setLayoutView();
	// 设置主视图

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity) getActivity();
		initialize();
	}

	// 绑定视图
	protected abstract void bindChildren(View view);

	// 激活时调用，参数为是否已经初始化过
	protected abstract void onActive(boolean isInitialized);

	protected void onFragmentResume() {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (activity.getCurrentIndex() == fragmentIndex)
			onFragmentResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layoutId = setLayoutView();
		mainView = inflater.inflate(layoutId, container, false);
		bindChildren(mainView);
		return mainView;
	}

	/**
	 * The first call passes false to onActive and every later call passes true.
	 */
	public void setActive() {
		onActive(initialized);
		if (!initialized)
			initialized = true;
	}

	protected void registerBroadcastReceiver(String action, OnBroadcastReceiveListener listener) {
		activity.registerBroadcastReceiver(action, listener);
	}

	
}
