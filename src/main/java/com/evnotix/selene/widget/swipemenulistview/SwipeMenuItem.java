/*
 * Plain settings holder; each row reads these fields to build one menu button.
 */
package com.evnotix.selene.widget.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: its background, title and width in pixels.
 */
public class SwipeMenuItem {
	Drawable background;
	String title;
	/**
	 * The widths of all items add up to how far the row can be swiped open.
	 */
	int width;
	/**
	 * Applied by the list as a size in scaled pixels.
	 */
	int titleSize;
	int titleColor;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}
}
