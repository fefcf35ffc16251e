/*
 * Callback pair reporting the start and end of a swipe at a position.
 */
package com.beldatia;

/**
 * 滑动监听接口
 */
public interface OnSwipeListener {

    public void onSwipeStart(int position);

    public void onSwipeEnd(int position);

}
