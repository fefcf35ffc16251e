/*
 * Two-tab header inflated from the top_tab_button layout, holding a "hot" and an "upcoming"
 * TextView. Callers attach click handlers through the two setters, which install them directly on
 * the TextViews. Callers also call setSelText to enlarge the selected tab's text, because nothing
 * here links a click to the text size.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cinema.activity.R;

public class TabFilmStatus extends FrameLayout {
	
	/** 上下文语境对象 **/
	private Context context = null;

	/** tab 正在热映 **/
	private TextView tabHotBtn = null;
	/** tab 即将上映 **/
	private TextView tabUpcomingBtn = null;

	/** 按钮点击临听事件 **/
	private OnClickListener tabHotBtnClickListener;
	/** 按钮点击临听事件 **/
	private OnClickListener tabUpcomingBtnClickListener;

	public TabFilmStatus(Context cxt) {
		super(cxt);
		// The context is stored before initView because initView uses it to get the inflater.
		this.context = cxt;
		initView();
	}
	
	public TabFilmStatus(Context cxt, AttributeSet attrs) {
		super(cxt,attrs);
		this.context = cxt;
		initView();
	}
	
	public TabFilmStatus(Context cxt, AttributeSet attrs, int defStyle) {
		super(cxt,attrs,defStyle);
		this.context = cxt;
		initView();
	}

	/**
	 * 获取 即将上映 TextView
	 * 
	 * @return
	 */
	public TextView getTabUpcomingBtn() {
		return tabUpcomingBtn;
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.top_tab_button, this);

		tabHotBtn = (TextView) findViewById(R.id.hot_btn);
		tabUpcomingBtn = (TextView) findViewById(R.id.upcoming_btn);
	}

	/**
	 * 设置热映事件
	 * 
	 * @param onClickListener
	 *            监听器
	 */
	public void setTabHotBtnClickListener(OnClickListener onClickListener) {
		this.tabHotBtnClickListener = onClickListener;
		// Replaces any earlier listener on the view; passing null leaves the tab with no click
		// handler.
		tabHotBtn.setOnClickListener(tabHotBtnClickListener);
	}

	/**
	 * 设置即将上映事件
	 * 
	 * @param onClickListener
	 *            监听器
	 */
	public void setTabUpcomingBtnClickListener(OnClickListener onClickListener) {
		this.tabUpcomingBtnClickListener = onClickListener;
		tabUpcomingBtn.setOnClickListener(tabUpcomingBtnClickListener);
	}
	
	/**
	 * 设置选中字体大小
	 * @param flag 标志
	 */
	public void setSelText(int flag){
		// Only 0 selects the hot tab; any other value, negatives included, selects upcoming. Sizes
		// are in sp.
		if(0 == flag){//选中热映将该字体变为20sp
			tabHotBtn.setTextSize(20);
			tabUpcomingBtn.setTextSize(16);
		} else {
			tabHotBtn.setTextSize(16);
			tabUpcomingBtn.setTextSize(20);
		}
	}

}
