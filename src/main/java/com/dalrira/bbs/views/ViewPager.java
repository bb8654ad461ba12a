/*
 * Wraps the support pager's page-change callbacks so a listener also receives the index of the
 * page that was left. setOnPageChangeListener seeds the remembered index from the current item and
 * installs an adapter listener. On each selection, that listener passes the old index along and
 * then records the new one. Scroll and scroll-state callbacks go straight through.
 */
package com.dalrira.bbs.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Support ViewPager whose page-change listener also learns the page that was left:
 * onPageSelected(position, prePosition).
 */
public class ViewPager extends android.support.v4.view.ViewPager {
	/**
	 * Index of the page last reported as selected; it becomes prePosition on the next selection.
	 */
	private int mPrePosition = 0;

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPageChangeListener(final OnPageChangeListener listener) {
		// Seeded at registration, so registering on page 3 and then swiping to 4 reports (4, 3),
		// not (4, 0).
		mPrePosition = getCurrentItem();
		super.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Captured before the overwrite on the next line, or the listener would get the
				// new position twice.
				int prePosition = mPrePosition;
				mPrePosition = position;
				listener.onPageSelected(position, prePosition);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				listener.onPageScrollStateChanged(state);
			}
		});
	}

	public interface OnPageChangeListener {
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		public void onPageSelected(int position, int prePosition);

		public void onPageScrollStateChanged(int state);
	}
}
