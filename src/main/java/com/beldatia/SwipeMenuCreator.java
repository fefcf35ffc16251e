package com.beldatia;

/**
 * Builds the swipe menu of a row view type.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
