/*
 * Handles each touch move by resizing the pull-down header or pull-up footer through
 * XListViewPull. On release, a pull past its threshold calls startRefresh or startLoadMore, which
 * set a flag, switch the header or footer display and notify the listener. stopRefresh and
 * stopLoadMore clear those flags. The load-more footer works only while load is enabled and not
 * hidden.
 */
package com.dalrira.bbs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrira.bbs.R;

/**
 * ListView with pull-down refresh (an XListViewHeader, always the first header) and pull-up load
 * more (a footer, always added by setAdapter). The owner is told through IXListViewListener and
 * ends each action with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {
	/**
	 * Raw Y of the previous touch event; -1 marks no active gesture, so the first delta of a
	 * gesture is 0.
	 */
	private float mLastY = -1;
	private XListViewPull mPull;

	private IXListViewListener mListViewListener;

	private XListViewHeader mHeaderView;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private FooterView mFooterView;
	private boolean mEnablePullLoad = false;
	/**
	 * Kept apart from mEnablePullLoad and combined with it in isPullLoadShown, so unhiding
	 * restores whatever enable state was set.
	 */
	private boolean mHidePullLoad = false;
	/**
	 * Guards the single addFooterView call in setAdapter.
	 */
	private boolean mIsFooterReady = false;
	/**
	 * True while a pull-up load is running; stopLoadMore resets the footer only when it is set.
	 */
	public boolean mPullLoading = false;

	/*
	 * Item animation settings (Jazzy style). No transition effect is attached to this list, so
	 * rows appear without animation whatever these hold.
	 */
	private int mMaxAnimationVelocity = -1;
	private boolean mOnlyAnimateFling = false;
	private boolean mOnlyAnimateNewItems = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mHeaderView = new XListViewHeader(context);
		// Added before any caller header, so it is always list position 0.
		addHeaderView(mHeaderView);
		mFooterView = new FooterView(context);
		mPull = new XListViewPull(this, mHeaderView, mFooterView);
		// Load is disabled by default, so the footer starts collapsed.
		updateFooter();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Add the load-more footer only once, after the caller's footers
		if (!mIsFooterReady) {
			// Set before adding, so later setAdapter calls reuse the footer instead of adding
			// another.
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE rather than GONE keeps the content's height, which is still the pull
		// threshold; the gesture itself is stopped by mEnablePullRefresh.
		mHeaderView.getContent().setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		updateFooter();
	}

	/**
	 * Hides the built-in load-more footer (and its pull-up) for owners that show their own.
	 */
	public void hidePullLoad(boolean hide) {
		mHidePullLoad = hide;
		updateFooter();
	}

	private boolean isPullLoadShown() {
		// Enabled but hidden gives false: the footer is collapsed, has no click handler and
		// ignores pull-up.
		return mEnablePullLoad && !mHidePullLoad;
	}

	private void updateFooter() {
		if (isPullLoadShown()) {
			// Showing the footer clears the running-load flag, so a load marked as running is
			// forgotten.
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(FooterView.STATE_NORMAL);
			// A click is a second way to start a load; it goes through the same running-load guard
			// as a pull.
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			// Collapsed to 0 height and made unclickable.
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// Passes false, so the header scrolls back to 0 height instead of stopping at the
			// content height.
			mPull.resetHeaderHeight(false);
		}
	}

	public void stopLoadMore() {
		// Does nothing unless a load is running, so a late or repeated call leaves the footer
		// alone.
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(FooterView.STATE_NORMAL);
		}
	}

	/**
	 * Puts the footer back to its idle text when a refresh replaces a running load.
	 */
	public void stopPullLoadingText() {
		// Unlike stopLoadMore, this resets even when no load is running.
		mPullLoading = false;
		mFooterView.setState(FooterView.STATE_NORMAL);
	}

	public void setRefreshTime(String time) {
		mHeaderView.setTime(time);
	}

	/**
	 * The header part holding R.id.pulldown_refresh_layout and R.id.pulldown_load_layout.
	 */
	public View getHeaderContent() {
		return mHeaderView.getContent();
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setMaxAnimationVelocity(int itemsPerSecond) {
		mMaxAnimationVelocity = itemsPerSecond;
	}

	public void setShouldOnlyAnimateFling(boolean onlyFling) {
		mOnlyAnimateFling = onlyFling;
	}

	public void setShouldOnlyAnimateNewItems(boolean onlyNew) {
		mOnlyAnimateNewItems = onlyNew;
	}

	private void startRefresh() {
		// Set before notifying, so a stopRefresh called from inside onRefresh finds it set and
		// scrolls the header back.
		mPullRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Ignores a second start while a load runs, whether it comes from a pull or a click.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(FooterView.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the baseline when no ACTION_DOWN reached this method first.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive for a downward drag; a 36px drag adds 36 / 1.8 = 20px of header.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				mPull.updateHeaderHeight(deltaY / XListViewPull.OFFSET_RADIO, mPullRefreshing);
				// Pins the list to the top, so the growing header pushes the rows down instead of
				// the list scrolling.
				setSelection(0);
			} else if (isPullLoadShown() && getLastVisiblePosition() == getCount() - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// Negated so an upward drag widens the margin; -90px of movement adds 50px.
				mPull.updateFooterHeight(-deltaY / XListViewPull.OFFSET_RADIO, mPullLoading);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// Both checks can run on one release when every row fits on screen.
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& mHeaderView.getVisiableHeight() > mHeaderView.getContent().getHeight()) {
					// Reached only when the header is taller than its content, for example 75px
					// visible against 60px content.
					startRefresh();
				}
				// While refreshing, this settles the header at the content height; otherwise it
				// goes back to 0.
				mPull.resetHeaderHeight(mPullRefreshing);
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				// Needs more than 50px of bottom margin at release.
				if (isPullLoadShown() && mFooterView.getBottomMargin() > XListViewPull.PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				mPull.resetFooterHeight();
			}
			break;
		default:
			break;
		}
		// Always passes the event on, so ordinary scrolling and clicks still work.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Advances the scroll-back before the list's own scroll work for this frame.
		mPull.computeScroll();
		super.computeScroll();
	}

	/**
	 * Callbacks of the pull gestures. onLoadDownMore (load the previous page) is called by the
	 * owners themselves, from onRefresh, when they show R.id.pulldown_load_layout.
	 */
	public interface IXListViewListener {
		/**
		 * Called once per refresh start, after the header switches to its refreshing display.
		 */
		public void onRefresh();

		/**
		 * Called once per load start, from a pull or a footer click; the owner answers with
		 * stopLoadMore.
		 */
		public void onLoadMore();

		public void onLoadDownMore();
	}

	/**
	 * Load-more footer (layout coolyou_xlistview_footer); a pull-up widens its bottom margin.
	 */
	static class FooterView extends LinearLayout {
		/**
		 * setState treats any value other than READY and LOADING as NORMAL.
		 */
		final static int STATE_NORMAL = 0;
		final static int STATE_READY = 1;
		final static int STATE_LOADING = 2;

		private View mContentView;
		private View mProgressBar;
		private TextView mHintView;

		FooterView(Context context) {
			super(context);
			LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.coolyou_xlistview_footer, null);
			// Wrapped in this layout so hide and show can change the inner content's height
			// without removing the footer row.
			addView(moreView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			mContentView = moreView.findViewById(R.id.xlistview_footer_content);
			mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
			mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
		}

		/**
		 * Hides both views first, then shows one: the hint text for NORMAL and READY, or the
		 * progress bar alone for LOADING.
		 */
		void setState(int state) {
			mHintView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			if (state == STATE_READY) {
				mHintView.setVisibility(View.VISIBLE);
				mHintView.setText(R.string.coolyou_xlistview_footer_hint_ready);
			} else if (state == STATE_LOADING) {
				mProgressBar.setVisibility(View.VISIBLE);
			} else {
				mHintView.setVisibility(View.VISIBLE);
				mHintView.setText(R.string.coolyou_xlistview_footer_hint_normal);
			}
		}

		void setBottomMargin(int height) {
			// A negative value is ignored and keeps the old margin: margin 10 with a -20 delta
			// stays 10.
			if (height < 0) {
				return;
			}
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
			lp.bottomMargin = height;
			mContentView.setLayoutParams(lp);
		}

		int getBottomMargin() {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
			return lp.bottomMargin;
		}

		/**
		 * Collapses only the inner content; the footer row stays in the list, 0 high.
		 */
		void hide() {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
			lp.height = 0;
			mContentView.setLayoutParams(lp);
		}

		/**
		 * Restores the content to its wrapped height.
		 */
		void show() {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
			lp.height = LayoutParams.WRAP_CONTENT;
			mContentView.setLayoutParams(lp);
		}
	}
}
