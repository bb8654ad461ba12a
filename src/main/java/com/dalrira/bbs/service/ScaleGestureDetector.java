package com.dalrira.bbs.service;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Pinch zoom detection (used by the picture viewer). Like the system ScaleGestureDetector, the scale factor is the ratio of finger spans;
 * onScale also gets the current focus (the average finger position).
 */
public class ScaleGestureDetector {

	public interface OnScaleGestureListener {
		/**
		 * Scaling in progress. Returning true means this factor was applied; the next factor is measured from the current span.
		 */
		boolean onScale(ScaleGestureDetector detector, float focusX, float focusY);

		boolean onScaleBegin(ScaleGestureDetector detector);

		void onScaleEnd(ScaleGestureDetector detector);
	}

	public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {
		public boolean onScale(ScaleGestureDetector detector, float focusX, float focusY) {
			return false;
		}

		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}

	private final OnScaleGestureListener mListener;
	private final int mMinSpan;

	private boolean mInProgress;
	private float mFocusX;
	private float mFocusY;
	private float mCurrSpan;
	private float mPrevSpan;

	public ScaleGestureDetector(Context context, OnScaleGestureListener listener) {
		mListener = listener;
		mMinSpan = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
	}

	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();

		final boolean streamComplete = action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL;
		if (action == MotionEvent.ACTION_DOWN || streamComplete) {
			if (mInProgress) {
				mListener.onScaleEnd(this);
				mInProgress = false;
			}
			if (streamComplete) {
				return true;
			}
		}

		final boolean configChanged = action == MotionEvent.ACTION_POINTER_UP
				|| action == MotionEvent.ACTION_POINTER_DOWN;
		final boolean pointerUp = action == MotionEvent.ACTION_POINTER_UP;
		final int skipIndex = pointerUp ? event.getActionIndex() : -1;

		// Focus: the average finger position
		float sumX = 0, sumY = 0;
		final int count = event.getPointerCount();
		for (int i = 0; i < count; i++) {
			if (skipIndex == i) {
				continue;
			}
			sumX += event.getX(i);
			sumY += event.getY(i);
		}
		final int div = pointerUp ? count - 1 : count;
		final float focusX = sumX / div;
		final float focusY = sumY / div;

		// Span: twice the average distance of the fingers from the focus
		float devSumX = 0, devSumY = 0;
		for (int i = 0; i < count; i++) {
			if (skipIndex == i) {
				continue;
			}
			devSumX += Math.abs(event.getX(i) - focusX);
			devSumY += Math.abs(event.getY(i) - focusY);
		}
		final float spanX = devSumX / div * 2;
		final float spanY = devSumY / div * 2;
		final float span = (float) Math.hypot(spanX, spanY);

		mFocusX = focusX;
		mFocusY = focusY;
		if (mInProgress && (span < mMinSpan || configChanged)) {
			mListener.onScaleEnd(this);
			mInProgress = false;
		}
		if (configChanged) {
			mPrevSpan = mCurrSpan = span;
		}
		if (!mInProgress && div >= 2 && span >= mMinSpan) {
			mPrevSpan = mCurrSpan = span;
			mInProgress = mListener.onScaleBegin(this);
		}

		if (action == MotionEvent.ACTION_MOVE) {
			mCurrSpan = span;
			boolean updatePrev = true;
			if (mInProgress) {
				updatePrev = mListener.onScale(this, mFocusX, mFocusY);
			}
			if (updatePrev) {
				mPrevSpan = mCurrSpan;
			}
		}
		return true;
	}

	public boolean isInProgress() {
		return mInProgress;
	}

	/**
	 * Ratio of the current span to the previous one, e.g. 1.1 when two fingers spread from 100 to 110 pixels.
	 */
	public float getScaleFactor() {
		return mPrevSpan > 0 ? mCurrSpan / mPrevSpan : 1;
	}
}
