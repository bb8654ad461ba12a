package com.dalrira.bbs.views;

import android.view.View;
import android.widget.Scroller;

/**
 * The pull-down header and pull-up footer of XListView, XExpandableListView and
 * PullToRefreshListView: their heights as the finger moves, and the scroll back on release. Each
 * list keeps its own refreshing and loading state and passes it in.
 */
class XListViewPull {
	// Pull up more than 50px and release to load more
	final static int PULL_LOAD_MORE_DELTA = 50;
	// Ratio of drag distance to header/footer height change
	final static float OFFSET_RADIO = 1.8f;
	private final static int SCROLL_BACK_HEADER = 0;
	private final static int SCROLL_BACK_FOOTER = 1;
	private final static int SCROLL_DURATION = 400;

	private final View mList;
	private final XListViewHeader mHeaderView;
	private final XListView.FooterView mFooterView;
	private final Scroller mScroller;
	private int mScrollBack;

	XListViewPull(View list, XListViewHeader header, XListView.FooterView footer) {
		mList = list;
		mHeaderView = header;
		mFooterView = footer;
		mScroller = new Scroller(list.getContext());
	}

	void updateHeaderHeight(float delta, boolean refreshing) {
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		if (!refreshing) {
			if (mHeaderView.getVisiableHeight() > mHeaderView.getContent().getHeight()) {
				mHeaderView.setState(XListViewHeader.STATE_READY);
			} else {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
		}
	}

	void resetHeaderHeight(boolean refreshing) {
		int height = mHeaderView.getVisiableHeight();
		int contentHeight = mHeaderView.getContent().getHeight();
		if (height == 0) {
			return;
		}
		// While refreshing and not fully shown, don't bounce back
		if (refreshing && height <= contentHeight) {
			return;
		}
		int finalHeight = 0;
		if (refreshing && height > contentHeight) {
			finalHeight = contentHeight;
		}
		mScrollBack = SCROLL_BACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		mList.invalidate();
	}

	void updateFooterHeight(float delta, boolean loading) {
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (!loading) {
			if (height > PULL_LOAD_MORE_DELTA) {
				mFooterView.setState(XListView.FooterView.STATE_READY);
			} else {
				mFooterView.setState(XListView.FooterView.STATE_NORMAL);
			}
		}
		mFooterView.setBottomMargin(height);
	}

	void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLL_BACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			mList.invalidate();
		}
	}

	/** One step of the scroll back, from the list's computeScroll. */
	void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLL_BACK_HEADER) {
				mHeaderView.setVisiableHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			mList.postInvalidate();
		}
	}
}
