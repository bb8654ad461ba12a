/*
 * onCreate inflates a SwipeBackLayout and onPostCreate moves the window's content into it. The
 * layout takes over rightward drags and scrolls the content with the finger. On release a Scroller
 * runs it either off to the right or back to the start, and computeScroll drives that animation
 * and finishes the activity when a slide-out ends. Starting another screen and going back use
 * slide transitions.
 */
package com.dalrira.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.dalrira.bbs.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Screens that close with a swipe to the right. The swipe layout is made in onCreate, so a
 * subclass can register its ViewPagers with layout.setViewPager there, and it wraps the window's
 * content in onPostCreate, after the subclass has set its content view.
 */
public class SwipeBackActivity extends BaseActivity {

	protected SwipeBackLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = (SwipeBackLayout) LayoutInflater.from(this).inflate(
				R.layout.coolyou_swipe_base, null);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after the subclass's onCreate, so the content view to wrap is already set.
		layout.attachToActivity(this);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after super.onBackPressed finishes the activity, so the screen slides out to the
		// right.
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	/**
	 * Holds the window's content. A drag to the right that passes half the width slides the content
	 * out and finishes the activity; a shorter one slides it back. A drag that starts inside a
	 * registered ViewPager not showing its first page is left to the pager.
	 */
	public static class SwipeBackLayout extends FrameLayout {
		private View mContentView;
		private int mTouchSlop;
		/**
		 * Raw screen coordinates where the gesture began; tempX is the previous move's x, for
		 * per-event deltas.
		 */
		private int downX;
		private int downY;
		private int tempX;
		private Scroller mScroller;
		private int viewWidth;
		/**
		 * Set once a drag has passed the slop to the right with little vertical travel; cleared on
		 * release.
		 */
		private boolean isSilding;
		/**
		 * Chosen on release: true makes the running scroll end by finishing the activity.
		 */
		private boolean isFinish;
		private Activity mActivity;
		private List<ViewPager> mViewPagers = new LinkedList<ViewPager>();

		public SwipeBackLayout(Context context) {
			this(context, null);
		}

		public SwipeBackLayout(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}

		public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
			mScroller = new Scroller(context);
		}

		public void attachToActivity(Activity activity) {
			mActivity = activity;
			ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
			// The decor's first child is moved into this layout, and this layout takes its place
			// in the decor.
			ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
			decor.removeView(decorChild);
			addView(decorChild);
			setContentView(decorChild);
			decor.addView(this);
		}

		private void setContentView(View decorChild) {
			// After addView the child's parent is this layout, so scrolling moves the whole
			// wrapped window content.
			mContentView = (View) decorChild.getParent();
		}

		public void setViewPager(List<ViewPager> viewPagers) {
			mViewPagers.clear();
			if (viewPagers != null) {
				mViewPagers.addAll(viewPagers);
			}
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			ViewPager pager = getTouchViewPager(ev);
			// A pager past its first page keeps the gesture for paging; on its first page a right
			// drag closes the screen.
			if (pager != null && pager.getCurrentItem() != 0) {
				return super.onInterceptTouchEvent(ev);
			}
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = tempX = (int) ev.getRawX();
				downY = (int) ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				int moveX = (int) ev.getRawX();
				// With slop 16, a move of x+20 and y+5 is intercepted; x+20 and y+20 is not.
				if (moveX - downX > mTouchSlop
						&& Math.abs((int) ev.getRawY() - downY) < mTouchSlop) {
					return true;
				}
				break;
			}
			return super.onInterceptTouchEvent(ev);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int moveX = (int) event.getRawX();
				// deltaX is negative for a move right, so scrollBy makes scrollX negative and the
				// content moves right.
				int deltaX = tempX - moveX;
				tempX = moveX;
				if (moveX - downX > mTouchSlop
						&& Math.abs((int) event.getRawY() - downY) < mTouchSlop) {
					isSilding = true;
				}
				// Scrolling pauses while the finger is left of where it went down.
				if (moveX - downX >= 0 && isSilding) {
					mContentView.scrollBy(deltaX, 0);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isSilding = false;
				// With width 1080, a scrollX of -540 or less slides out and finishes; -300 slides
				// back.
				if (mContentView.getScrollX() <= -viewWidth / 2) {
					isFinish = true;
					scrollRight();
				} else {
					scrollOrigin();
					isFinish = false;
				}
				break;
			}
			return true;
		}

		private ViewPager getTouchViewPager(MotionEvent ev) {
			if (mViewPagers.isEmpty()) {
				return null;
			}
			Rect rect = new Rect();
			for (ViewPager pager : mViewPagers) {
				if (pager.getVisibility() == View.VISIBLE && pager.getGlobalVisibleRect(rect)
						&& rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
					return pager;
				}
			}
			return null;
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			if (changed) {
				viewWidth = getWidth();
			}
		}

		private void scrollRight() {
			// Distance still to go: width 1080 at scrollX -600 gives 480, ending at scrollX -1079
			// over 480 ms.
			final int delta = (viewWidth + mContentView.getScrollX());
			mScroller.startScroll(mContentView.getScrollX(), 0, -delta + 1, 0,
					Math.abs(delta));
			postInvalidate();
		}

		private void scrollOrigin() {
			int delta = mContentView.getScrollX();
			mScroller.startScroll(mContentView.getScrollX(), 0, -delta, 0,
					Math.abs(delta));
			postInvalidate();
		}

		@Override
		public void computeScroll() {
			if (mScroller.computeScrollOffset()) {
				mContentView.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				postInvalidate();
				// The activity finishes only when a slide-out has ended, with no extra transition
				// after the swipe.
				if (mScroller.isFinished() && isFinish) {
					mActivity.finish();
					mActivity.overridePendingTransition(0, 0);
				}
			}
		}
	}
}
