/*
 * Switches one list area between four display states: loading, list content, network error and no
 * data. Each constructor inflates the tip layout and caches its progress bar and two tip views.
 * The caller then hands over the list with setListView. After that, each dataLoad method sets the
 * visibility of all four views so that only one of them shows.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cinema.activity.R;

/**
 * 列表提示消息页面
 * 
 * 
 */

public class ListTipsView extends LinearLayout{
	private Context context;
	private ProgressBar progressBarLoading;
	private View tipNetError;
	private View tipNoData;
	// 列表数据的View
	private View listView;
	
	public ListTipsView(Context context) {
		super(context);
		this.context = context;
		this.init();
	}

	public ListTipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.init();
	}
	
	public ListTipsView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
		this.init();
	}
	
	/**
	 * Inflating with this as the parent attaches the layout's children under this view, which is
	 * why findViewById on this finds them.
	 */
	private void init(){
		LayoutInflater.from(context).inflate(R.layout.view_list_tips, this);
		progressBarLoading = (ProgressBar)this.findViewById(R.id.progressbar_loading);
		tipNetError = this.findViewById(R.id.tip_net_error);
		tipNoData = this.findViewById(R.id.tip_no_data);
	}
	
	/**
	 * 设置列表View
	 * @param view 列表数据的View
	 */
	public void setListView(View view ){
		// Must be called before any dataLoad method, since each of them sets the list view's
		// visibility and would fail on a null list view.
		this.listView = view;
	}
	
	/**
	 * 开始加载数据
	 * @param isRefresh 是否为刷新
	 */
	public void dataLoadBegin(boolean isRefresh){
		// 如果是刷新，隐藏列表，显示加载提示
		if(isRefresh){
			// A refresh hides the current rows behind the spinner; a non-refresh load keeps the
			// rows visible and the spinner hidden.
			listView.setVisibility(View.GONE);
			progressBarLoading.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.VISIBLE);
			progressBarLoading.setVisibility(View.GONE);
		}
		// Both tips are cleared in either case, so an earlier error or empty message disappears as
		// soon as a new load starts.
		tipNetError.setVisibility(View.GONE);
		tipNoData.setVisibility(View.GONE);
	}
	
	/**
	 * 数据加载成功
	 */
	public void dataLoadSuccess(){
		listView.setVisibility(View.VISIBLE);
		tipNetError.setVisibility(View.GONE);
		tipNoData.setVisibility(View.GONE);
		progressBarLoading.setVisibility(View.GONE);
	}
	
	/**
	 * 网络数据加载失败
	 */
	public void dataLoadNetError(){
		listView.setVisibility(View.GONE);
		tipNetError.setVisibility(View.VISIBLE);
		tipNoData.setVisibility(View.GONE);
		progressBarLoading.setVisibility(View.GONE);
	}
	
	/**
	 * 无数据加载
	 */
	public void dataLoadNoData(){
		listView.setVisibility(View.GONE);
		tipNetError.setVisibility(View.GONE);
		tipNoData.setVisibility(View.VISIBLE);
		progressBarLoading.setVisibility(View.GONE);
	}
}
