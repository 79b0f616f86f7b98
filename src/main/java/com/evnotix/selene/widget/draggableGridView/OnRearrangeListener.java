/*
 * A callback telling the listener that an item moved from oldIndex to newIndex.
 */
package com.evnotix.selene.widget.draggableGridView;

public interface OnRearrangeListener {
	public void onRearrange(int oldIndex, int newIndex);
}
