/*
 * Holds the menu items in the order they are added; each row lays them out left to right in that
 * order.
 */
package com.evnotix.selene.widget.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a swiped row shows, left to right.
 */
public class SwipeMenu {
	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
