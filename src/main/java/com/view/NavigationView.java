/*
 * Builds a shared top bar with left, middle and right slots. The left slot holds an image button
 * or a cinema selector, the middle a title or a tab button, and the right an image button. The
 * constructor starts every slot hidden. The set, show and hide methods then reveal only what a
 * screen asks for. The protected fields let subclasses reach the same child views.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cinema.activity.R;

/**
 * 公用Top Bar
 * 
 * 
 *         主要显示效果分为三块，左边部分，中间部分和右边部分。
 * 
 */
public class NavigationView extends LinearLayout {

	protected LinearLayout topBar;

	protected TextView topTitleTxt;
	protected ImageView topLeftBtn;
	protected ImageView topRightBtn;
	protected LinearLayout topLeftCinemaBtn;
	protected TopTabButton topFilmTabBtn;

	// 顶部标题View的总Layout
	protected ViewGroup topContentView;

	public NavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With this as the parent, inflate returns this view itself, so topContentView is the
		// NavigationView and the lookups below search the inflated children.
		topContentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.common_navigation, this);
		topBar = (LinearLayout) topContentView.findViewById(R.id.navigation);

		topTitleTxt = (TextView) topContentView.findViewById(R.id.nav_top_title);
		topLeftBtn = (ImageView) topContentView.findViewById(R.id.nav_left_btn);
		topRightBtn = (ImageView) topContentView.findViewById(R.id.nav_right_btn);
		topLeftCinemaBtn = (LinearLayout) topContentView.findViewById(R.id.nav_left_cinema);

		topFilmTabBtn = (TopTabButton) topContentView.findViewById(R.id.nav_top_tabbtn);

		// 设置默认效果,使用各自独立的View隐藏效果
		topTitleTxt.setVisibility(View.GONE);
		topFilmTabBtn.setVisibility(View.GONE);
		topRightBtn.setVisibility(View.GONE);
		topLeftBtn.setVisibility(View.GONE);
		topLeftCinemaBtn.setVisibility(View.GONE);

	}

	/*************** 标题栏顶上部分 ***************/
	/**
	 * 显示 Activity 顶部tab标题
	 */
	public void setTopTitle(String title) {
		// A null title is ignored, leaving the previous text and visibility as they were. Titles
		// over 12 characters are cut to their first 11 plus "...", so a 15-character title shows
		// as 11 characters and an ellipsis, while a 12-character title is shown unchanged.
		if (title != null) {
			if (title.length() > 12) {
				title = title.substring(0, 11) + "...";
			}
			topTitleTxt.setText(title);
			topTitleTxt.setVisibility(View.VISIBLE);
		}
	}

	public void hideTopTitle() {
		topTitleTxt.setVisibility(View.GONE);
	}

	public void SetTopTextColor(int color) {
		topTitleTxt.setTextColor(color);
	}

	/**
	 * 显示 Activity 顶部tab按钮
	 */
	public void showTopTabButton() {
		topFilmTabBtn.setVisibility(View.VISIBLE);

	}

	/**
	 * 隐藏 Activity 顶部tab按钮
	 */
	public void hideTopTabButton() {
		topFilmTabBtn.setVisibility(View.GONE);
	}

	/*************** 标题栏左边部分 ***************/

	public void setTopLeftButton(int resID) {
		// Zero or a negative value leaves the button untouched, so passing 0 does not hide a
		// button that is already shown; hideTopLeftButton does that.
		if (resID > 0) {
			topLeftBtn.setImageResource(resID);
			topLeftBtn.setVisibility(View.VISIBLE);
		}
	}

	public void hideTopLeftButton() {
		topLeftBtn.setVisibility(View.GONE);
	}

	public void showTopLeftCinema() {
		topLeftCinemaBtn.setVisibility(View.VISIBLE);
	}

	public void hideTopLeftCinema() {
		topLeftCinemaBtn.setVisibility(View.GONE);
	}

	/*************** 标题栏右边 ***************/
	/**
	 * 显示 Activity 顶部Right按钮
	 */
	public void setTopRightButton(int resID) {
		// Same rule as the left button: only a positive resource ID sets the image and shows the
		// button.
		if (resID > 0) {
			topRightBtn.setImageResource(resID);
			topRightBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏 Activity 顶部Right按钮
	 */
	public void hideTopRightButton() {
		topRightBtn.setVisibility(View.GONE);

	}
}
