/*
 * Same top_tab_button layout as TabFilmStatus, but initView installs default click handlers that
 * enlarge the tapped tab's text through setSelText. A listener passed to either setter replaces
 * that default rather than chaining with it. The caller must then call setSelText itself to keep
 * the text sizes in step.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cinema.activity.R;

public class TopTabButton extends FrameLayout {
	private Context context = null;

	/** tab 正在热映 **/
	private TextView tabHotBtn = null;
	/** tab 即将上映 **/
	private TextView tabUpcomingBtn = null;
	/** 按钮点击临听事件 **/
	private OnClickListener tabHotBtnClickListener;
	/** 按钮点击临听事件 **/
	private OnClickListener tabUpcomingBtnClickListener;

	public TopTabButton(Context cxt) {
		super(cxt);
		// Must be set before initView, which gets the inflater from it.
		this.context = cxt;
		initView();
	}
	
	public TopTabButton(Context cxt, AttributeSet attrs) {
		super(cxt,attrs);
		this.context = cxt;
		initView();
	}
	
	public TopTabButton(Context cxt, AttributeSet attrs, int defStyle) {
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
		tabHotBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelText(0);
			}
		});
		tabUpcomingBtn = (TextView) findViewById(R.id.upcoming_btn);
		tabUpcomingBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any non-zero flag selects upcoming; -1 is simply one such value.
				setSelText(-1);
			}
		});
	}

	/**
	 * 设置热映事件
	 * 
	 * @param onClickListener
	 *            监听器
	 */
	public void setTabHotBtnClickListener(OnClickListener onClickListener) {
		this.tabHotBtnClickListener = onClickListener;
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
		// 0 enlarges hot to 20sp and shrinks upcoming to 16sp; any other value does the reverse.
		if(0 == flag){//选中热映将该字体变为20sp
			tabHotBtn.setTextSize(20);
			tabUpcomingBtn.setTextSize(16);
		} else {
			tabHotBtn.setTextSize(16);
			tabUpcomingBtn.setTextSize(20);
		}
	}

}
