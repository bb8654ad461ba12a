/*
 * Adds pull gestures to PLA_AbsListView by intercepting dispatchTouchEvent: a drag at the top
 * grows the header, a drag at the bottom grows the footer, both through XListViewPull, and once a
 * drag becomes a pull the list gets a cancel and none of the rest of the gesture. On lift, a
 * header pulled past its content height calls onRefresh, a footer pulled past PULL_LOAD_MORE_DELTA
 * calls onLoadMore, and both are reset; the caller ends each with stopRefresh or stopLoadMore.
 */
package com.dalrira.bbs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

/**
 * The waterfall list with XListView's pull-down refresh (an XListViewHeader, always the first
 * header) and pull-up load more (a footer added by the first setAdapter).
 */
public class PullToRefreshListView extends PLA_AbsListView {
	/**
	 * Raw y of the previous touch event, -1 between gestures.
	 */
	private float mLastY = -1;
	// Dragging the header or footer; touch events no longer go to the list
	private boolean mPulling = false;
	private XListViewPull mPull;

	private IXListViewListener mListViewListener;

	private XListViewHeader mHeaderView;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private XListView.FooterView mFooterView;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;

	public PullToRefreshListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mHeaderView = new XListViewHeader(context);
		// Added in the constructor before any other header, so it is position 0.
		addHeaderView(mHeaderView);
		mFooterView = new XListView.FooterView(context);
		mPull = new XListViewPull(this, mHeaderView, mFooterView);
		updateFooter();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// Added once, on the first setAdapter; footers added earlier come before it.
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setOnPullScrollListener(OnScrollListener l) {
		setOnScrollListener(l);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderView.getContent().setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		updateFooter();
	}

	private void updateFooter() {
		if (mEnablePullLoad) {
			// Enabling resets any loading state and lets a tap on the footer start loading as
			// well.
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

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mPull.resetHeaderHeight(false);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListView.FooterView.STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderView.setTime(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private boolean isAtTop() {
		return getScrollY() <= 0;
	}

	private boolean isAtBottom() {
		// With content shorter than the view the limit is negative and this holds at scroll 0,
		// e.g. content 800 in a 1000-high view; isAtTop is then true too and is tested first, so a
		// downward drag still goes to the header.
		return getScrollY() >= getContentHeight() - getHeight();
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Stops a second onLoadMore from a tap or pull while one is running; stopLoadMore clears
		// the flag.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListView.FooterView.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/**
	 * Once a pull starts, the list and its items get a cancel and no further events of the
	 * gesture, so a pull never scrolls the list or clicks an item.
	 */
	private void startPulling(MotionEvent ev) {
		if (!mPulling) {
			mPulling = true;
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A MOVE with no DOWN seen first takes its own y as the start, giving a delta of 0.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// A partly shown header keeps the pull going even when the finger moves up, which
			// shrinks it; otherwise only a downward move at the top starts one.
			if (mEnablePullRefresh && isAtTop()
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				startPulling(ev);
				// Divided by OFFSET_RADIO so the header grows slower than the finger moves.
				mPull.updateHeaderHeight(deltaY / XListViewPull.OFFSET_RADIO, mPullRefreshing);
				return true;
			} else if (mEnablePullLoad && isAtBottom()
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				startPulling(ev);
				// Negated so an upward drag, whose deltaY is negative, grows the footer.
				mPull.updateFooterHeight(-deltaY / XListViewPull.OFFSET_RADIO, mPullLoading);
				// Keep scrolled to the bottom as the footer grows, so it shows
				post(new Runnable() {
					@Override
					public void run() {
						scrollTo(0, Math.max(0, getContentHeight() - getHeight()));
					}
				});
				return true;
			} else if (mPulling) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mHeaderView.getVisiableHeight() > 0) {
				// Refresh starts only when the header was pulled beyond its content height;
				// resetHeaderHeight then gets mPullRefreshing, true if refresh has just started.
				if (mEnablePullRefresh && !mPullRefreshing
						&& mHeaderView.getVisiableHeight() > mHeaderView.getContent().getHeight()) {
					startRefresh();
				}
				mPull.resetHeaderHeight(mPullRefreshing);
			}
			if (mFooterView.getBottomMargin() > 0) {
				if (mEnablePullLoad && mFooterView.getBottomMargin() > XListViewPull.PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				mPull.resetFooterHeight();
			}
			// The list already got a cancel, so the lift is swallowed too.
			if (mPulling) {
				mPulling = false;
				return true;
			}
			break;
		default:
			if (mPulling) {
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// The pull's scroll step runs before the ScrollView's own.
		mPull.computeScroll();
		super.computeScroll();
	}

	/**
	 * The same callbacks as XListView's listener.
	 */
	public interface IXListViewListener extends XListView.IXListViewListener {
	}
}
