package com.dalrira.bbs.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for pictures of a known size: given setImageWidth / setImageHeight, it keeps that
 * aspect ratio at whatever width it gets, so a list row has its final height before the picture
 * loads. setRound rounds the top corners, setIsDownRound the bottom ones as well.
 */
public class ScaleImageView extends ImageView {
	// Corner radius (dp)
	private static final float ROUND_RADIUS_DP = 4f;

	private int mImageWidth;
	private int mImageHeight;
	private boolean mIsRound = false;
	private boolean mIsDownRound = false;
	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();

	public ScaleImageView(Context context) {
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageWidth(int width) {
		mImageWidth = width;
		requestLayout();
	}

	public void setImageHeight(int height) {
		mImageHeight = height;
		requestLayout();
	}

	public void setRound(boolean round) {
		mIsRound = round;
		invalidate();
	}

	public void setIsDownRound(boolean downRound) {
		mIsDownRound = downRound;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mImageWidth <= 0 || mImageHeight <= 0
				|| MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = mImageWidth;
		}
		int height = (int) ((long) width * mImageHeight / mImageWidth);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mIsRound) {
			super.onDraw(canvas);
			return;
		}
		float r = ROUND_RADIUS_DP * getResources().getDisplayMetrics().density;
		float bottomR = mIsDownRound ? r : 0;
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, new float[] { r, r, r, r, bottomR, bottomR, bottomR, bottomR },
				Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
