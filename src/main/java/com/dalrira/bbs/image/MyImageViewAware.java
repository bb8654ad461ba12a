/*
 * ImageAware adapter that holds an ImageView weakly and reports a caller-supplied ImageSize
 * instead of measuring the view. Every accessor first dereferences the weak reference. Once the
 * view has been collected, sizes become 0, the scale type becomes null, and both image setters
 * return false without doing anything.
 */
package com.dalrira.bbs.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra15.universalimageloader.core.assist.ImageSize;
import com.nostra15.universalimageloader.core.assist.ViewScaleType;
import com.nostra15.universalimageloader.core.imageaware.ImageAware;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class MyImageViewAware implements ImageAware {

	protected Reference<ImageView> imageViewRef;
	protected boolean checkActualViewSize;
	protected ImageSize imageSize;

	public MyImageViewAware(ImageView imageView, ImageSize imageSize) {
		// Defaults checkActualViewSize to true.
		this(imageView, true, imageSize);
	}

	public MyImageViewAware(ImageView imageView, boolean checkActualViewSize,
			ImageSize imageSize) {
		// The weak reference keeps a pending load from holding the view, and its Context, in
		// memory.
		this.imageViewRef = new WeakReference<ImageView>(imageView);
		this.checkActualViewSize = checkActualViewSize;
		this.imageSize = imageSize;
	}

	@Override
	public int getWidth() {
		ImageView imageView = imageViewRef.get();
		int width = 0;
		if (imageView != null) {
			// Width comes from imageSize, not from the view's layout. For example, ImageSize(200,
			// 150) yields 200 here whatever the view's real width is, and this works even before
			// the view is measured.
			width = imageSize.getWidth();
		}
		return width;
	}

	@Override
	public int getHeight() {
		ImageView imageView = imageViewRef.get();
		int height = 0;
		if (imageView != null) {
			height = imageSize.getHeight();
		}
		return height;
	}

	@Override
	public ViewScaleType getScaleType() {
		ImageView imageView = imageViewRef.get();
		ViewScaleType scaleType = null;
		if (imageView != null) {
			scaleType = ViewScaleType.fromImageView(imageView);
		}
		return scaleType;
	}

	@Override
	public ImageView getWrappedView() {
		return imageViewRef.get();
	}

	@Override
	public boolean isCollected() {
		return imageViewRef.get() == null;
	}

	@Override
	public int getId() {
		ImageView imageView = imageViewRef.get();
		// While the view lives, the id is the view's hashCode. After collection it falls back to
		// this wrapper's own hashCode, so the id changes at that point.
		return imageView == null ? super.hashCode() : imageView.hashCode();
	}

	@Override
	public boolean setImageDrawable(Drawable drawable) {
		ImageView imageView = imageViewRef.get();
		boolean result;
		if (imageView != null) {
			imageView.setImageDrawable(drawable);
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public boolean setImageBitmap(Bitmap bitmap) {
		ImageView imageView = imageViewRef.get();
		boolean result;
		if (imageView != null) {
			imageView.setImageBitmap(bitmap);
			result = true;
		} else {
			result = false;
		}
		return result;
	}
}
