/*
 * Four int paging values, all 0 until assigned: Size, Count, Amount and Current.
 */
package com.cinema.model;

public class PageInfo {

	public int Size;

    public int Count;

    public int Amount;

    public int Current;
}
