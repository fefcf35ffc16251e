/*
 * Callback reporting which index of a SwipeMenu was clicked in a SwipeMenuView.
 */
package com.beldatia;

public interface OnSwipeItemClickListener {

    public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);

}
