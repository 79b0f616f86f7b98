/*
 * Items are Integer positions, not views, and each position maps to a shared view by modulo.
 * instantiateItem, destroyItem and isViewFromObject must therefore agree on which position owns a
 * view at any moment.
 */
package com.evnotix.selene.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * An endless pager over prebuilt views: position p shows view p % size, so callers may start in
 * the middle and page either way.
 */
public class MyViewPagerAdapter extends PagerAdapter {

	private List<View> mListViews;
	private int current;

	public MyViewPagerAdapter(List<View> mListViews) {
		this.mListViews = mListViews;
	}

	@Override
	public int getCount() {
		// An empty list yields no pages, which also keeps the modulo in the other methods from
		// dividing by zero.
		return mListViews.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Items are positions. A lone view serves all of them and belongs to the current one only,
		// so that the pager lays it out on screen.
		int position = (Integer) object;
		// With 3 views, positions 4 and 7 both map to view 1, because 4 % 3 and 7 % 3 are both 1.
		return view == mListViews.get(position % mListViews.size())
				&& (mListViews.size() > 1 || position == current);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// Remembered for isViewFromObject, which needs it only when a single view serves every
		// page.
		current = position;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position % mListViews.size());
		// With few views the same one serves several positions: move it to its new place.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return position;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// A view that serves another position as well keeps its place.
		View view = mListViews.get(position % mListViews.size());
		if (view.getParent() == container && !isShownElsewhere(container, position, view)) {
			container.removeView(view);
		}
	}

	/**
	 * Checks the pages on either side of the pager's current item, the ones it keeps attached. For
	 * example, with 2 views, current item 5 and position 4 being destroyed, page 6 maps to view 0
	 * just like position 4, so the view stays.
	 */
	private boolean isShownElsewhere(ViewGroup container, int position, View view) {
		int size = mListViews.size();
		int current = ((android.support.v4.view.ViewPager) container).getCurrentItem();
		for (int p = current - 1; p <= current + 1; p++) {
			if (p != position && p >= 0 && mListViews.get(p % size) == view) {
				return true;
			}
		}
		return false;
	}
}
