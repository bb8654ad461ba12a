/*
 * Turns raw touch events passed to onTouchEvent into gesture callbacks. ACTION_DOWN posts delayed
 * SHOW_PRESS, LONG_PRESS and, when a double-tap listener exists, TAP messages on a Handler. Later
 * moves, ups and cancels remove them. Boolean flags carry state between events, and copies of the
 * last down and up are kept for the double-tap test. The constructor creates a Handler, so it must
 * run on a thread with a Looper.
 */
package com.dalrira.bbs.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Gesture detection (used by the picture viewer): down, single tap confirmed, double tap, long press, scroll and fling as in the system GestureDetector,
 * plus an onUp callback when the finger is lifted.
 */
public class GestureDetector {

	public interface OnGestureListener {
		boolean onDown(MotionEvent e);

		void onShowPress(MotionEvent e);

		boolean onSingleTapUp(MotionEvent e);

		boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

		void onLongPress(MotionEvent e);

		boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

		boolean onUp(MotionEvent e);
	}

	public interface OnDoubleTapListener {
		boolean onSingleTapConfirmed(MotionEvent e);

		boolean onDoubleTap(MotionEvent e);

		boolean onDoubleTapEvent(MotionEvent e);
	}

	/**
	 * Every callback is a no-op that returns false, so a subclass overrides only the gestures it
	 * needs. It also implements OnDoubleTapListener, so passing it to the constructor turns on
	 * double-tap detection.
	 */
	public static class SimpleOnGestureListener implements OnGestureListener, OnDoubleTapListener {
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		public void onLongPress(MotionEvent e) {
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onDown(MotionEvent e) {
			return false;
		}

		public boolean onUp(MotionEvent e) {
			return false;
		}

		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}

		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}
	}

	private static final int SHOW_PRESS = 1;
	private static final int LONG_PRESS = 2;
	private static final int TAP = 3;

	private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
	private static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
	private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

	private final int mTouchSlopSquare;
	private final int mDoubleTapSlopSquare;
	private final int mMinimumFlingVelocity;
	private final int mMaximumFlingVelocity;

	private final OnGestureListener mListener;
	private OnDoubleTapListener mDoubleTapListener;
	private final Handler mHandler;

	private boolean mStillDown;
	/**
	 * Set when the TAP timer fires while the finger is still down; the single tap is then
	 * confirmed at ACTION_UP instead.
	 */
	private boolean mDeferConfirmSingleTap;
	private boolean mInLongPress;
	/**
	 * True until the focus moves past the touch slop from where it went down. After that, moves
	 * are scrolls and the up is not a tap.
	 */
	private boolean mAlwaysInTapRegion;
	/**
	 * The same test with the larger double-tap slop. The next tap counts as a double tap only if
	 * this one stayed within it.
	 */
	private boolean mAlwaysInBiggerTapRegion;
	/**
	 * True from the second down of a double tap until its up; meanwhile, moves and the up go to
	 * onDoubleTapEvent.
	 */
	private boolean mIsDoubleTapping;

	private MotionEvent mCurrentDownEvent;
	private MotionEvent mPreviousUpEvent;

	/**
	 * All four are reset on every down, pointer down and pointer up, so a change in finger count
	 * does not look like a jump in scroll distance.
	 */
	private float mLastFocusX;
	private float mLastFocusY;
	private float mDownFocusX;
	private float mDownFocusY;

	private VelocityTracker mVelocityTracker;

	private class GestureHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PRESS:
				if (mCurrentDownEvent != null) {
					mListener.onShowPress(mCurrentDownEvent);
				}
				break;
			// A long press drops the pending single-tap confirmation. mInLongPress then makes
			// later moves be ignored and keeps the up from counting as a tap.
			case LONG_PRESS:
				mHandler.removeMessages(TAP);
				mDeferConfirmSingleTap = false;
				mInLongPress = true;
				if (mCurrentDownEvent != null) {
					mListener.onLongPress(mCurrentDownEvent);
				}
				break;
			// The double-tap window passed with no second down. The single tap is confirmed now if
			// the finger is up, or deferred to ACTION_UP if it is still down.
			case TAP:
				if (mDoubleTapListener != null) {
					if (!mStillDown) {
						if (mCurrentDownEvent != null) {
							mDoubleTapListener.onSingleTapConfirmed(mCurrentDownEvent);
						}
					} else {
						mDeferConfirmSingleTap = true;
					}
				}
				break;
			default:
				break;
			}
		}
	}

	public GestureDetector(Context context, OnGestureListener listener) {
		mHandler = new GestureHandler();
		mListener = listener;
		// Only a listener that also implements OnDoubleTapListener enables TAP messages and
		// double-tap checks.
		if (listener instanceof OnDoubleTapListener) {
			mDoubleTapListener = (OnDoubleTapListener) listener;
		}
		ViewConfiguration configuration = ViewConfiguration.get(context);
		int touchSlop = configuration.getScaledTouchSlop();
		int doubleTapSlop = configuration.getScaledDoubleTapSlop();
		mTouchSlopSquare = touchSlop * touchSlop;
		mDoubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
		mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getActionMasked();

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		// The focus is the average position of all fingers still down
		final boolean pointerUp = action == MotionEvent.ACTION_POINTER_UP;
		final int skipIndex = pointerUp ? ev.getActionIndex() : -1;
		float sumX = 0, sumY = 0;
		final int count = ev.getPointerCount();
		for (int i = 0; i < count; i++) {
			if (skipIndex == i) {
				continue;
			}
			sumX += ev.getX(i);
			sumY += ev.getY(i);
		}
		// On a pointer up, the lifting finger is left out of both the sum and the count. For
		// example, with fingers at x 100 and 300 and the second one lifting, focusX is 100. On
		// ACTION_UP the count is 1, so no division by zero occurs.
		final int div = pointerUp ? count - 1 : count;
		final float focusX = sumX / div;
		final float focusY = sumY / div;

		boolean handled = false;

		switch (action) {
		case MotionEvent.ACTION_POINTER_DOWN:
			mDownFocusX = mLastFocusX = focusX;
			mDownFocusY = mLastFocusY = focusY;
			cancelTaps();
			break;

		case MotionEvent.ACTION_POINTER_UP:
			mDownFocusX = mLastFocusX = focusX;
			mDownFocusY = mLastFocusY = focusY;
			break;

		case MotionEvent.ACTION_DOWN:
			if (mDoubleTapListener != null) {
				// A pending TAP means the previous up was recent. It is removed either way; if
				// this down is not a double tap, a new TAP is posted for it.
				boolean hadTapMessage = mHandler.hasMessages(TAP);
				if (hadTapMessage) {
					mHandler.removeMessages(TAP);
				}
				if ((mCurrentDownEvent != null) && (mPreviousUpEvent != null) && hadTapMessage
						&& isConsideredDoubleTap(mCurrentDownEvent, mPreviousUpEvent, ev)) {
					mIsDoubleTapping = true;
					// mCurrentDownEvent still holds the first down at this point; it is replaced
					// just below.
					handled |= mDoubleTapListener.onDoubleTap(mCurrentDownEvent);
					handled |= mDoubleTapListener.onDoubleTapEvent(ev);
				} else {
					mHandler.sendEmptyMessageDelayed(TAP, DOUBLE_TAP_TIMEOUT);
				}
			}

			mDownFocusX = mLastFocusX = focusX;
			mDownFocusY = mLastFocusY = focusY;
			if (mCurrentDownEvent != null) {
				mCurrentDownEvent.recycle();
			}
			mCurrentDownEvent = MotionEvent.obtain(ev);
			mAlwaysInTapRegion = true;
			mAlwaysInBiggerTapRegion = true;
			mStillDown = true;
			mInLongPress = false;
			mDeferConfirmSingleTap = false;

			mHandler.removeMessages(LONG_PRESS);
			// The times count from the down time. For example, with a 100 ms tap timeout and a 500
			// ms long-press timeout, show press fires 100 ms after the down and long press fires
			// 600 ms after it.
			mHandler.sendEmptyMessageAtTime(LONG_PRESS,
					mCurrentDownEvent.getDownTime() + TAP_TIMEOUT + LONGPRESS_TIMEOUT);
			mHandler.sendEmptyMessageAtTime(SHOW_PRESS, mCurrentDownEvent.getDownTime() + TAP_TIMEOUT);
			handled |= mListener.onDown(ev);
			break;

		case MotionEvent.ACTION_MOVE:
			if (mInLongPress || mCurrentDownEvent == null) {
				break;
			}
			// Distance is the last focus minus the current one, so moving the finger right gives a
			// negative distanceX.
			final float scrollX = mLastFocusX - focusX;
			final float scrollY = mLastFocusY - focusY;
			if (mIsDoubleTapping) {
				handled |= mDoubleTapListener.onDoubleTapEvent(ev);
			} else if (mAlwaysInTapRegion) {
				final int deltaX = (int) (focusX - mDownFocusX);
				final int deltaY = (int) (focusY - mDownFocusY);
				int distance = (deltaX * deltaX) + (deltaY * deltaY);
				// The first move past the touch slop starts scrolling and cancels tap, show press
				// and long press. For example, with a slop of 8 the squared distance must exceed
				// 64.
				if (distance > mTouchSlopSquare) {
					handled = mListener.onScroll(mCurrentDownEvent, ev, scrollX, scrollY);
					mLastFocusX = focusX;
					mLastFocusY = focusY;
					mAlwaysInTapRegion = false;
					mHandler.removeMessages(TAP);
					mHandler.removeMessages(SHOW_PRESS);
					mHandler.removeMessages(LONG_PRESS);
				}
				if (distance > mDoubleTapSlopSquare) {
					mAlwaysInBiggerTapRegion = false;
				}
			} else if ((Math.abs(scrollX) >= 1) || (Math.abs(scrollY) >= 1)) {
				handled = mListener.onScroll(mCurrentDownEvent, ev, scrollX, scrollY);
				mLastFocusX = focusX;
				mLastFocusY = focusY;
			}
			break;

		case MotionEvent.ACTION_UP:
			mStillDown = false;
			MotionEvent currentUpEvent = MotionEvent.obtain(ev);
			if (mIsDoubleTapping) {
				handled |= mDoubleTapListener.onDoubleTapEvent(ev);
			} else if (mInLongPress) {
				// After a long press the up is not a tap, so the TAP message is removed.
				mHandler.removeMessages(TAP);
				mInLongPress = false;
			} else if (mAlwaysInTapRegion) {
				handled = mListener.onSingleTapUp(ev);
				// If TAP fired while the finger was down, the single tap is confirmed at this up.
				if (mDeferConfirmSingleTap && mDoubleTapListener != null) {
					mDoubleTapListener.onSingleTapConfirmed(ev);
				}
			} else if (mCurrentDownEvent != null) {
				final VelocityTracker velocityTracker = mVelocityTracker;
				final int pointerId = ev.getPointerId(0);
				// Velocity is in pixels per second, capped at the maximum fling velocity. A fling
				// needs either axis to exceed the minimum.
				velocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
				final float velocityY = velocityTracker.getYVelocity(pointerId);
				final float velocityX = velocityTracker.getXVelocity(pointerId);
				if ((Math.abs(velocityY) > mMinimumFlingVelocity)
						|| (Math.abs(velocityX) > mMinimumFlingVelocity)) {
					handled = mListener.onFling(mCurrentDownEvent, ev, velocityX, velocityY);
				}
			}
			handled |= mListener.onUp(ev);
			if (mPreviousUpEvent != null) {
				mPreviousUpEvent.recycle();
			}
			mPreviousUpEvent = currentUpEvent;
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mIsDoubleTapping = false;
			mDeferConfirmSingleTap = false;
			// TAP is left pending here, so it can still confirm a single tap unless a second down
			// arrives first.
			mHandler.removeMessages(SHOW_PRESS);
			mHandler.removeMessages(LONG_PRESS);
			break;

		case MotionEvent.ACTION_CANCEL:
			cancel();
			break;

		default:
			break;
		}
		return handled;
	}

	/**
	 * Full reset on ACTION_CANCEL. The stored down and up events are kept.
	 */
	private void cancel() {
		mHandler.removeMessages(SHOW_PRESS);
		mHandler.removeMessages(LONG_PRESS);
		mHandler.removeMessages(TAP);
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
		mIsDoubleTapping = false;
		mStillDown = false;
		mAlwaysInTapRegion = false;
		mAlwaysInBiggerTapRegion = false;
		mDeferConfirmSingleTap = false;
		mInLongPress = false;
	}

	/**
	 * Like cancel, but keeps mStillDown and the velocity tracker, because fingers are still on the
	 * screen.
	 */
	private void cancelTaps() {
		mHandler.removeMessages(SHOW_PRESS);
		mHandler.removeMessages(LONG_PRESS);
		mHandler.removeMessages(TAP);
		mIsDoubleTapping = false;
		mAlwaysInTapRegion = false;
		mAlwaysInBiggerTapRegion = false;
		mDeferConfirmSingleTap = false;
		mInLongPress = false;
	}

	/**
	 * For example, with a slop of 100, downs 60 px apart in x and 80 px apart in y give 3600 +
	 * 6400 = 10000. That is not below 10000, so this is not a double tap.
	 */
	private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
		if (!mAlwaysInBiggerTapRegion) {
			return false;
		}
		if (secondDown.getEventTime() - firstUp.getEventTime() > DOUBLE_TAP_TIMEOUT) {
			return false;
		}
		int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
		int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
		return (deltaX * deltaX + deltaY * deltaY < mDoubleTapSlopSquare);
	}
}
