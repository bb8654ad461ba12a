package com.dalrira.bbs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * The waterfall list with XListView's pull-down refresh (an XListViewHeader, always the first
 * header) and pull-up load more (a footer added by the first setAdapter).
 */
public class PullToRefreshListView extends PLA_AbsListView {
	private final static int SCROLL_BACK_HEADER = 0;
	private final static int SCROLL_BACK_FOOTER = 1;
	private final static int SCROLL_DURATION = 400;
	// Pull up more than 50px and release to load more
	private final static int PULL_LOAD_MORE_DELTA = 50;
	// Ratio of drag distance to header/footer height change
	private final static float OFFSET_RADIO = 1.8f;

	private float mLastY = -1;
	// Dragging the header or footer; touch events no longer go to the list
	private boolean mPulling = false;
	private Scroller mScroller;
	private int mScrollBack;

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
		mScroller = new Scroller(context);
		mHeaderView = new XListViewHeader(context);
		addHeaderView(mHeaderView);
		mFooterView = new XListView.FooterView(context);
		updateFooter();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mIsFooterReady) {
			mIsFooterReady = true;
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
			resetHeaderHeight();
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
		return getScrollY() >= getContentHeight() - getHeight();
	}

	private void updateHeaderHeight(float delta) {
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		if (!mPullRefreshing) {
			if (mHeaderView.getVisiableHeight() > mHeaderView.getContent().getHeight()) {
				mHeaderView.setState(XListViewHeader.STATE_READY);
			} else {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
		}
	}

	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		int contentHeight = mHeaderView.getContent().getHeight();
		if (height == 0) {
			return;
		}
		if (mPullRefreshing && height <= contentHeight) {
			return;
		}
		int finalHeight = 0;
		if (mPullRefreshing && height > contentHeight) {
			finalHeight = contentHeight;
		}
		mScrollBack = SCROLL_BACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (!mPullLoading) {
			if (height > PULL_LOAD_MORE_DELTA) {
				mFooterView.setState(XListView.FooterView.STATE_READY);
			} else {
				mFooterView.setState(XListView.FooterView.STATE_NORMAL);
			}
		}
		mFooterView.setBottomMargin(height);
		// Keep scrolled to the bottom as the footer grows, so it shows
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, Math.max(0, getContentHeight() - getHeight()));
			}
		});
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLL_BACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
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
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && isAtTop()
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				startPulling(ev);
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				return true;
			} else if (mEnablePullLoad && isAtBottom()
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				startPulling(ev);
				updateFooterHeight(-deltaY / OFFSET_RADIO);
				return true;
			} else if (mPulling) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mHeaderView.getVisiableHeight() > 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& mHeaderView.getVisiableHeight() > mHeaderView.getContent().getHeight()) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			if (mFooterView.getBottomMargin() > 0) {
				if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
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
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLL_BACK_HEADER) {
				mHeaderView.setVisiableHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	/**
	 * The same callbacks as XListView's listener.
	 */
	public interface IXListViewListener extends XListView.IXListViewListener {
	}
}
