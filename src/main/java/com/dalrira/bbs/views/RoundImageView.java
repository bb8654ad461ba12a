/*
 * Clips the image to a circle inset by the ring thickness, then strokes the ring centred on radius
 * minus half the thickness so it covers exactly the band from the inset circle to the edge; e.g. a
 * 100×80 view with thickness 4 clips at radius 36 and strokes the band from 36 to 40.
 */
package com.dalrira.bbs.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Circular image (avatars), with an optional ring of the given thickness and colour.
 */
public class RoundImageView extends ImageView {
	private int mBorderThickness = 0;
	private int mBorderOutsideColor = 0;
	private final Path mClipPath = new Path();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setBorderThickness(int thickness) {
		mBorderThickness = thickness;
		invalidate();
	}

	public void BorderOutsideColor(int color) {
		mBorderOutsideColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The smaller side sets the radius, so a non-square view gets a centred circle.
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		// Restored before the ring is drawn so the clip does not cut the ring.
		int save = canvas.save();
		mClipPath.reset();
		mClipPath.addCircle(cx, cy, radius - mBorderThickness, Path.Direction.CW);
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		if (mBorderThickness > 0) {
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setStrokeWidth(mBorderThickness);
			mBorderPaint.setColor(mBorderOutsideColor);
			canvas.drawCircle(cx, cy, radius - mBorderThickness / 2f, mBorderPaint);
		}
	}
}
