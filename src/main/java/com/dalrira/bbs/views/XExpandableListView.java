/*
 * Gives an expandable list the same pull-down refresh and pull-up load-more gestures as XListView,
 * sharing its header, footer and XListViewPull helper. Move events resize the header or footer
 * through the helper. Release past a threshold starts a refresh or load and notifies the listener.
 * computeScroll drives the helper's scroll-back animation. The owner ends a refresh with
 * stopRefresh; a load stays marked running until setPullLoadEnable(true) is called again.
 */
package com.dalrira.bbs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView with the pull-down refresh and pull-up load more of XListView.
 */
public class XExpandableListView extends ExpandableListView {
	/**
	 * Raw Y of the previous touch event; -1 means no gesture is active, so the next event seeds it
	 * and its first delta is 0.
	 */
	private float mLastY = -1;
	private XListViewPull mPull;

	private XListView.IXListViewListener mListViewListener;

	/**
	 * Added as a header in initWithContext before any caller header, so position 0 is this header
	 * and getFirstVisiblePosition() == 0 means it can be pulled.
	 */
	private XListViewHeader mHeaderView;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private XListView.FooterView mFooterView;
	/**
	 * Off by default, so the footer starts collapsed and pull-up does nothing until
	 * setPullLoadEnable(true).
	 */
	private boolean mEnablePullLoad = false;
	private boolean mIsFooterReady = false;
	private boolean mPullLoading = false;

	public XExpandableListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mHeaderView = new XListViewHeader(context);
		addHeaderView(mHeaderView);
		mFooterView = new XListView.FooterView(context);
		// The helper needs both views, so it is built only after they exist.
		mPull = new XListViewPull(this, mHeaderView, mFooterView);
		// With load disabled by default, this collapses the footer before setAdapter adds it.
		updateFooter();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// Add the load-more footer only once, after the caller's footers
		if (!mIsFooterReady) {
			// Set before adding, so a second setAdapter call does not add a second footer.
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		updateFooter();
	}

	private void updateFooter() {
		if (mEnablePullLoad) {
			// Enabling clears the running-load flag; this is the only place this class clears it.
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListView.FooterView.STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * Call when the refresh started by onRefresh() has finished.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// Passes the just-cleared flag (false), so the header scrolls back to 0 height.
			mPull.resetHeaderHeight(mPullRefreshing);
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Stops a second onLoadMore while one runs, for example a footer click during a pulled
		// load.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListView.FooterView.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the baseline when the gesture began without an ACTION_DOWN reaching this method.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down; a 36px drag grows the header by 36 / 1.8 =
			// 20px.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				mPull.updateHeaderHeight(deltaY / XListViewPull.OFFSET_RADIO, mPullRefreshing);
				// Keeps the list pinned to the top, so the growing header pushes the rows down
				// instead of the list scrolling.
				setSelection(0);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// Negated so an upward drag widens the margin: a -90px move adds 50px.
				mPull.updateFooterHeight(-deltaY / XListViewPull.OFFSET_RADIO, mPullLoading);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Refreshes only if the header was pulled taller than its content, for example 75
				// visible against 60 content.
				if (mEnablePullRefresh && !mPullRefreshing
						&& mHeaderView.getVisiableHeight() > mHeaderView.getContent().getHeight()) {
					startRefresh();
				}
				// Runs even right after startRefresh: with refreshing true and height above the
				// content height, it settles at the content height; otherwise it returns to 0.
				mPull.resetHeaderHeight(mPullRefreshing);
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				// Needs a bottom margin above 50px at release.
				if (mEnablePullLoad && mFooterView.getBottomMargin() > XListViewPull.PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				mPull.resetFooterHeight();
			}
			break;
		default:
			break;
		}
		// Always passes the event on, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Advances the scroll-back first, so this frame draws the new header height or footer
		// margin.
		mPull.computeScroll();
		super.computeScroll();
	}

	/**
	 * The same callbacks as XListView's listener.
	 */
	public interface IXListViewListener extends XListView.IXListViewListener {
	}
}
