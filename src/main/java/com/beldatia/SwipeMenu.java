/*
 * Holds the ordered items of the swipe menu for one row view type. A SwipeMenuCreator fills it in,
 * and SwipeMenuView turns each item into a button using the stored context.
 */
package com.beldatia;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu items of one row view type.
 */
public class SwipeMenu {

	private Context mContext;
	/**
	 * Order here is the left-to-right order of the buttons, and each item's index in this list is
	 * reported on click.
	 */
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();
	private int mViewType;

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}

	public int getViewType() {
		return mViewType;
	}

	public void setViewType(int viewType) {
		mViewType = viewType;
	}
}
