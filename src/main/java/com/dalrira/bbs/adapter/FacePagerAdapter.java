/*
 * Serves a caller-built list of views as pager pages: each page is added to the container on
 * demand, returned as its own key object, and removed when the pager drops it.
 */
package com.dalrira.bbs.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager adapter of the emoticon panel, one page per expression grid.
 */
public class FacePagerAdapter extends PagerAdapter {

	private List<View> mPageViews;

	public FacePagerAdapter(List<View> pageViews) {
		this.mPageViews = pageViews;
	}

	@Override
	public int getCount() {
		return mPageViews != null ? mPageViews.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mPageViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
