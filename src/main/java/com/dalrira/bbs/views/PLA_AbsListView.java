/*
 * Stacks header views, two equal-width item columns and footer views inside one vertical
 * LinearLayout, the single child this ScrollView scrolls. setAdapter and every data-set change
 * rebuild all item views through layoutItems, which waits for a measured width (onSizeChanged
 * retries it) and appends each item to the column that is shorter so far. The position lookups
 * measure each view's top within that content and give ListView-style indices, which
 * onScrollChanged passes to the OnScrollListener along with touch, fling and idle states tracked
 * from touch events and a polling Runnable.
 */
package com.dalrira.bbs.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * Waterfall list: header views, then the adapter's items in two columns (each item goes to the
 * column that is shorter at that moment), then footer views, all in one vertical scroll.
 * Positions count like a ListView's: headers first, then items, then footers.
 */
public class PLA_AbsListView extends ScrollView {
	private static final int COLUMN_COUNT = 2;
	// Interval for checking whether scrolling has stopped
	private static final int SCROLL_CHECK_DELAY = 50;

	/**
	 * Sole child of the ScrollView; headers, the column row and footers sit in it in that order,
	 * so its height is the whole scrollable height.
	 */
	private LinearLayout mContent;
	private LinearLayout mHeaderLayout;
	private LinearLayout mColumnLayout;
	/**
	 * Each column has width 0 and weight 1, so the two split the row's width evenly.
	 */
	private LinearLayout[] mColumns;
	private LinearLayout mFooterLayout;

	private ListAdapter mAdapter;
	private DataSetObserver mDataSetObserver;
	/**
	 * Item views in adapter order, index i holding adapter position i; mItemTypes holds, at the
	 * same index, the view type each was made with, so layoutItems can choose convertViews.
	 */
	private final ArrayList<View> mItemViews = new ArrayList<View>();
	private final ArrayList<Integer> mItemTypes = new ArrayList<Integer>();
	/**
	 * Set when layoutItems ran before the view had a width; onSizeChanged then runs it again.
	 */
	private boolean mLayoutPending = false;

	private OnScrollListener mOnScrollListener;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private boolean mTouching = false;
	private int mLastCheckY;

	public PLA_AbsListView(Context context) {
		super(context);
		init(context);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContent = new LinearLayout(context);
		mContent.setOrientation(LinearLayout.VERTICAL);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mHeaderLayout = new LinearLayout(context);
		mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
		mContent.addView(mHeaderLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		mColumnLayout = new LinearLayout(context);
		mColumnLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Keeps the row from shifting its columns to line up a text baseline, so both columns
		// start at the row's top.
		mColumnLayout.setBaselineAligned(false);
		mContent.addView(mColumnLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mColumns = new LinearLayout[COLUMN_COUNT];
		for (int i = 0; i < COLUMN_COUNT; i++) {
			mColumns[i] = new LinearLayout(context);
			mColumns[i].setOrientation(LinearLayout.VERTICAL);
			mColumnLayout.addView(mColumns[i], new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		}

		mFooterLayout = new LinearLayout(context);
		mFooterLayout.setOrientation(LinearLayout.VERTICAL);
		mContent.addView(mFooterLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void addHeaderView(View v) {
		mHeaderLayout.addView(v);
	}

	public void removeHeaderView(View v) {
		mHeaderLayout.removeView(v);
	}

	public void addFooterView(View v) {
		mFooterLayout.addView(v);
	}

	public void setAdapter(ListAdapter adapter) {
		// The one observer is moved from the old adapter to the new one, so changes to the old
		// adapter no longer rebuild this list.
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		// Clearing first means views made by the old adapter are never offered to the new one as
		// convertView.
		clearItems();
		if (mAdapter != null) {
			if (mDataSetObserver == null) {
				mDataSetObserver = new DataSetObserver() {
					@Override
					public void onChanged() {
						layoutItems();
					}

					@Override
					public void onInvalidated() {
						layoutItems();
					}
				};
			}
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		layoutItems();
		scrollTo(0, 0);
	}

	/**
	 * Removes every item view from the columns; the next data change lays the items out anew.
	 */
	public void clearItems() {
		for (LinearLayout column : mColumns) {
			column.removeAllViews();
		}
		mItemViews.clear();
		mItemTypes.clear();
	}

	/**
	 * Puts every adapter item in the currently shortest column. A view at the same position with
	 * the same view type is handed back to the adapter as convertView.
	 */
	private void layoutItems() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (width <= 0) {
			// Not measured yet; lay out once the size is known
			mLayoutPending = true;
			return;
		}
		mLayoutPending = false;
		// Integer division: 721 px of content gives each item a measured width of 360.
		int columnWidth = width / COLUMN_COUNT;
		// Copies are needed because clearItems empties both lists; the old views stay reachable as
		// convertView candidates for the same positions.
		ArrayList<View> oldViews = new ArrayList<View>(mItemViews);
		ArrayList<Integer> oldTypes = new ArrayList<Integer>(mItemTypes);
		clearItems();
		if (mAdapter == null) {
			return;
		}
		// Running sum of measured item heights per column; the choice reads these sums because the
		// new children have not been laid out yet.
		int[] heights = new int[COLUMN_COUNT];
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// Picks the lowest-indexed column with the smallest sum: heights {300, 200} send the
			// item to column 1, a tie {200, 200} sends it to column 0.
			int column = 0;
			for (int c = 1; c < COLUMN_COUNT; c++) {
				if (heights[c] < heights[column]) {
					column = c;
				}
			}
			int type = mAdapter.getItemViewType(i);
			View convertView = null;
			// Reuse only when both position and view type match the previous pass; positions
			// beyond the old count get null and the adapter builds new views.
			if (i < oldViews.size() && oldTypes.get(i) == type) {
				convertView = oldViews.get(i);
			}
			View child = mAdapter.getView(i, convertView, mColumns[column]);
			mColumns[column].addView(child);
			// Exactly the column width with unbounded height, so the measured height is the item's
			// natural height at that width.
			child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			heights[column] += child.getMeasuredHeight();
			mItemViews.add(child);
			mItemTypes.add(type);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Runs when a layout was deferred or the width changed, since item heights depend on
		// column width; height-only changes keep the current layout.
		if (w > 0 && (mLayoutPending || w != oldw) && mAdapter != null) {
			// Posted so the children are rebuilt after the current layout pass rather than in the
			// middle of it.
			post(new Runnable() {
				@Override
				public void run() {
					layoutItems();
				}
			});
		}
	}

	public int getCount() {
		return mHeaderLayout.getChildCount() + mItemViews.size() + mFooterLayout.getChildCount();
	}

	/**
	 * Adds each view's top while walking up to mContent, then mContent's own top, giving the
	 * view's y within the scrolled content; for an item that is item top + column top + column row
	 * top + mContent top.
	 */
	private int topInContent(View v) {
		int top = 0;
		View view = v;
		while (view != null && view != mContent) {
			top += view.getTop();
			view = (View) view.getParent();
		}
		return top + mContent.getTop();
	}

	/**
	 * The highest position whose view starts above the bottom edge of the visible area.
	 */
	public int getLastVisiblePosition() {
		// ScrollY is the content y at the top of the visible area, so this is the content y at its
		// bottom.
		int bottomEdge = getScrollY() + getHeight();
		int headerCount = mHeaderLayout.getChildCount();
		int itemCount = mItemViews.size();
		// Searched from the last position backwards so the first hit is the highest; GONE headers
		// and footers are skipped, item views are not.
		for (int i = mFooterLayout.getChildCount() - 1; i >= 0; i--) {
			View v = mFooterLayout.getChildAt(i);
			if (v.getVisibility() != View.GONE && topInContent(v) < bottomEdge) {
				return headerCount + itemCount + i;
			}
		}
		for (int i = itemCount - 1; i >= 0; i--) {
			if (topInContent(mItemViews.get(i)) < bottomEdge) {
				return headerCount + i;
			}
		}
		for (int i = headerCount - 1; i >= 0; i--) {
			View v = mHeaderLayout.getChildAt(i);
			if (v.getVisibility() != View.GONE && topInContent(v) < bottomEdge) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The lowest position whose view ends below the top edge of the visible area.
	 */
	public int getFirstVisiblePosition() {
		// Mirror of getLastVisiblePosition: searched from position 0 forwards, a view counts once
		// its bottom (top + height) lies below the top edge.
		int topEdge = getScrollY();
		int headerCount = mHeaderLayout.getChildCount();
		int itemCount = mItemViews.size();
		for (int i = 0; i < headerCount; i++) {
			View v = mHeaderLayout.getChildAt(i);
			if (v.getVisibility() != View.GONE && topInContent(v) + v.getHeight() > topEdge) {
				return i;
			}
		}
		for (int i = 0; i < itemCount; i++) {
			View v = mItemViews.get(i);
			if (topInContent(v) + v.getHeight() > topEdge) {
				return headerCount + i;
			}
		}
		for (int i = 0; i < mFooterLayout.getChildCount(); i++) {
			View v = mFooterLayout.getChildAt(i);
			if (v.getVisibility() != View.GONE && topInContent(v) + v.getHeight() > topEdge) {
				return headerCount + itemCount + i;
			}
		}
		return -1;
	}

	/**
	 * Height of the scrolled content (headers, columns and footers).
	 */
	protected int getContentHeight() {
		// Read by the subclass's bottom check; it is the height from the last layout, so 0 before
		// the first one.
		return mContent.getHeight();
	}

	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	/**
	 * Notifies only on a real change, so the repeated TOUCH_SCROLL reports from onScrollChanged
	 * reach the listener once per gesture.
	 */
	private void reportScrollState(int state) {
		if (state != mScrollState) {
			mScrollState = state;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	// After the finger lifts, check the position periodically; once it stops changing, scrolling has stopped
	private final Runnable mScrollCheck = new Runnable() {
		@Override
		public void run() {
			// Still moving since the check 50 ms ago: report FLING and check again; the first
			// unchanged reading reports IDLE and ends the polling.
			if (getScrollY() != mLastCheckY) {
				mLastCheckY = getScrollY();
				reportScrollState(OnScrollListener.SCROLL_STATE_FLING);
				postDelayed(this, SCROLL_CHECK_DELAY);
			} else {
				reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			}
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// A new touch stops any pending check so it cannot report IDLE while the finger is
			// down.
			mTouching = true;
			removeCallbacks(mScrollCheck);
		}
		boolean handled = super.dispatchTouchEvent(ev);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mTouching = false;
			// A tap without scrolling leaves the state IDLE, so no polling starts.
			if (mScrollState != OnScrollListener.SCROLL_STATE_IDLE) {
				mLastCheckY = getScrollY();
				postDelayed(mScrollCheck, SCROLL_CHECK_DELAY);
			}
		}
		return handled;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Scrolls while the finger is up are reported as FLING by mScrollCheck instead.
		if (mTouching) {
			reportScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		}
		if (mOnScrollListener != null) {
			int first = getFirstVisiblePosition();
			int last = getLastVisiblePosition();
			// The visible count spans first to last inclusive, e.g. first 2 and last 7 give 6.
			mOnScrollListener.onScroll(this, first, last - first + 1, getCount());
		}
	}

	public interface OnScrollListener {
		public static final int SCROLL_STATE_IDLE = 0;
		public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
		public static final int SCROLL_STATE_FLING = 2;

		public void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		public void onScroll(PLA_AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);
	}
}
