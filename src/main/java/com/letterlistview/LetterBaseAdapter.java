package com.letterlistview;

import android.widget.BaseAdapter;

/**
 * Adapter of a LetterListView: tells the list where each index letter starts.
 */
public abstract class LetterBaseAdapter extends BaseAdapter {

	/** Position of the first row under this letter, or -1 when there is none. */
	public abstract int getIndex(char letter);

	/** true: the index bar shows only the letters that have rows. */
	public abstract boolean hideLetterNotMatch();
}
