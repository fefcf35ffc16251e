/*
 * Horizontal strip of buttons, one TextView per SwipeMenuItem in list order. Each button is sized
 * to its item's width and filled with the item's background, title and colour. The widths are
 * summed into the menu width that MenuRow uses for layout and as the swipe limit. A click reports
 * the view, the menu and the item's index to the listener.
 */
package com.beldatia;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The strip of menu entries shown beside a swiped row.
 */
public class SwipeMenuView extends LinearLayout implements View.OnClickListener {

	private SwipeMenu mMenu;
	private OnSwipeItemClickListener mListener;
	/**
	 * The adapter position of the row this strip belongs to. SwipeMenuListView sets it on every
	 * bind.
	 */
	private int mPosition;
	/**
	 * The sum of the item widths. For items of 90 and 120 px it is 210, which is both the strip's
	 * measured width and the furthest its row can scroll.
	 */
	private int mMenuWidth;

	@SuppressWarnings("deprecation")
	public SwipeMenuView(SwipeMenu menu, OnSwipeItemClickListener listener) {
		super(menu.getContext());
		mMenu = menu;
		mListener = listener;
		Context context = menu.getContext();
		for (int i = 0; i < menu.getMenuItems().size(); i++) {
			SwipeMenuItem item = menu.getMenuItems().get(i);
			TextView view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			view.setBackgroundDrawable(item.getBackground());
			view.setText(item.getTitle());
			view.setTextColor(item.getTitleColor());
			if (item.getTitleSize() > 0) {
				view.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getTitleSize());
			}
			// The tag holds the item's index in the menu, which is read back in onClick.
			view.setTag(i);
			view.setOnClickListener(this);
			addView(view, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			mMenuWidth += item.getWidth();
		}
	}

	public int getMenuWidth() {
		return mMenuWidth;
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.onItemClick(this, mMenu, (Integer) v.getTag());
		}
	}
}
