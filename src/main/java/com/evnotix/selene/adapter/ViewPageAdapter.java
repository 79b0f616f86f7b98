/*
 * Pages a fixed list of prebuilt views in a ViewPager. instantiateItem adds the view for a
 * position and returns that view as its key, and destroyItem removes it again.
 */
package com.evnotix.selene.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPageAdapter extends PagerAdapter {

	List<View> mViewList;

	// 构造函数
	// 初始化viewList
	public ViewPageAdapter(List<View> viewLis) {
		mViewList = viewLis;
	}

	@Override
	public int getCount() {
		return mViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity check is enough.
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mViewList.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(mViewList.get(position));
		return mViewList.get(position);
	}

}
