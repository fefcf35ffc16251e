/*
 * Callback for a SwipeMenu item click, given adapter and item positions.
 */
package com.beldatia;

/**
 * Menu的点击监听接口
 */
public interface OnMenuItemClickListener {

    public void onMenuItemClick(int adapterPosition, SwipeMenu menu,
            int position);

}
