package com.dalrira.bbs.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * Zoomable image of the photo viewer (use with ScaleType.MATRIX). The bitmap is first fitted into
 * the view (the base matrix, scale mBaseZoom); zooming and panning act on a second matrix whose
 * scale is getScale(), kept by the viewer between mMinZoom and mMaxZoom.
 */
public class ImageViewTouch extends ImageView {
	// Duration of the zoom bounce-back animation
	private static final int ZOOM_ANIM_DURATION = 200;

	/**
	 * The bitmap set by setImageBitmapResetBase (getBitmap() is null before that).
	 */
	public final DisplayedBitmap mBitmapDisplayed = new DisplayedBitmap();
	/**
	 * Scale of the fit: below 1 when the bitmap was shrunk to fit the view.
	 */
	public float mBaseZoom = 1f;
	public float mMinZoom = 1f;
	public float mMaxZoom = 3f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];

	public ImageViewTouch(Context context) {
		super(context);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Bitmap bitmap = mBitmapDisplayed.getBitmap();
		if (changed && bitmap != null) {
			getProperBaseMatrix(bitmap);
			setImageMatrix(getImageViewMatrix());
		}
	}

	/**
	 * Shows the bitmap fitted into the view; resetSupp also drops the user's zoom and pan.
	 */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		mBitmapDisplayed.mBitmap = bitmap;
		if (resetSupp) {
			mSuppMatrix.reset();
		}
		if (bitmap == null) {
			mBaseMatrix.reset();
			return;
		}
		super.setImageBitmap(bitmap);
		if (getWidth() > 0 && getHeight() > 0) {
			// Size not known yet: computed in onLayout
			getProperBaseMatrix(bitmap);
		}
		setImageMatrix(getImageViewMatrix());
	}

	private void getProperBaseMatrix(Bitmap bitmap) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		float scale = Math.min(viewWidth / w, viewHeight / h);
		mBaseMatrix.reset();
		mBaseMatrix.postScale(scale, scale);
		mBaseMatrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
		mBaseZoom = scale;
		// Zoom in up to 4 times the original size
		mMaxZoom = Math.max(Math.max(w / viewWidth, h / viewHeight) * 4f, mMinZoom);
	}

	public Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	public void panBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * Centres the bitmap on each asked axis where it is smaller than the view, and otherwise
	 * moves it so that no empty border shows on that axis.
	 */
	public void center(boolean horizontal, boolean vertical) {
		Bitmap bitmap = mBitmapDisplayed.getBitmap();
		if (bitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		float deltaX = 0;
		float deltaY = 0;
		if (vertical) {
			int viewHeight = getHeight();
			if (rect.height() < viewHeight) {
				deltaY = (viewHeight - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
		}
		if (horizontal) {
			int viewWidth = getWidth();
			if (rect.width() < viewWidth) {
				deltaX = (viewWidth - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}
		mSuppMatrix.postTranslate(deltaX, deltaY);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * Zooms about the view centre, at most to mMaxZoom.
	 */
	public void zoomTo(float scale) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
	}

	private void zoomTo(float scale, float centerX, float centerY) {
		if (scale > mMaxZoom) {
			scale = mMaxZoom;
		}
		float deltaScale = scale / getScale();
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		center(true, true);
	}

	/**
	 * Brings the point (x, y) to the view centre and zooms there.
	 */
	public void zoomToPoint(float scale, float x, float y) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		panBy(cx - x, cy - y);
		zoomTo(scale, cx, cy);
	}

	/**
	 * Zooms about (centerX, centerY) without limits or centring (during a pinch).
	 */
	public void zoomToNoCenter(float scale, float centerX, float centerY) {
		zoomToNoCenterValue(scale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * Sets the zoom about (centerX, centerY) without showing it; the next panBy / center shows it.
	 */
	public void zoomToNoCenterValue(float scale, float centerX, float centerY) {
		float deltaScale = scale / getScale();
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
	}

	/**
	 * Animates the whole view from fromScale to toScale about (centerX, centerY); used to ease a
	 * pinch that went past a limit back to it.
	 */
	public void zoomToNoCenterWithAni(float fromScale, float toScale, float centerX, float centerY) {
		ScaleAnimation animation = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
				Animation.ABSOLUTE, centerX, Animation.ABSOLUTE, centerY);
		animation.setDuration(ZOOM_ANIM_DURATION);
		startAnimation(animation);
	}

	public static class DisplayedBitmap {
		private Bitmap mBitmap;

		public Bitmap getBitmap() {
			return mBitmap;
		}
	}
}
