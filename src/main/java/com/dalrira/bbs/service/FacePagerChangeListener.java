/*
 * Marks the dot for the selected emoticon page. On each page change, the child at the page index
 * gets the selected background and every other child gets the unselected one.
 */
package com.dalrira.bbs.service;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrira.bbs.R;

/**
 * Highlights the dot of the current page when the emoticon pages are turned.
 */
public class FacePagerChangeListener implements ViewPager.OnPageChangeListener {

	private LinearLayout mPointLinear;

	public FacePagerChangeListener(LinearLayout pointLinear) {
		mPointLinear = pointLinear;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// With no dot layout, page changes have no effect.
		if (mPointLinear == null) {
			return;
		}
		// Child i is taken to stand for page i. If there are fewer children than pages, later
		// pages highlight no dot.
		for (int i = 0; i < mPointLinear.getChildCount(); i++) {
			View pointView = mPointLinear.getChildAt(i);
			if (pointView != null) {
				if (position == i) {
					pointView.setBackgroundResource(R.drawable.coolyou_face_selectd);
				} else {
					pointView.setBackgroundResource(R.drawable.coolyou_face_unselectd);
				}
			}
		}
	}
}
