/*
 * Callback contract that passes an integer id when a button is clicked.
 */
package com.cinema.interfaces;

public interface OnBtnClickListener {
    public void onBtnClick(int id);
}
