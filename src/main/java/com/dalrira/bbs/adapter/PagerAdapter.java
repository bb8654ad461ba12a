package com.dalrira.bbs.adapter;

import android.os.Parcelable;
import android.view.View;

/**
 * Adapter for the app's own ViewPager (views.ViewPager). Pages are added to and removed from the
 * container view passed in; subclasses implement every page callback.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {

	@Override
	public abstract int getCount();

	@Override
	public abstract void startUpdate(View container);

	@Override
	public abstract Object instantiateItem(View container, int position);

	@Override
	public abstract void destroyItem(View container, int position, Object object);

	@Override
	public abstract void finishUpdate(View container);

	@Override
	public abstract boolean isViewFromObject(View view, Object object);

	@Override
	public abstract Parcelable saveState();

	@Override
	public abstract void restoreState(Parcelable state, ClassLoader loader);
}
