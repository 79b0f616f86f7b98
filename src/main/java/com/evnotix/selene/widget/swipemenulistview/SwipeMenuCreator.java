/*
 * Called once for each new row, with an empty menu to fill.
 */
package com.evnotix.selene.widget.swipemenulistview;

/**
 * Builds the menu that a row reveals when swiped.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
