// Stand-in for the app's modified Universal Image Loader copy (com.nostra15.universalimageloader.core.imageaware.ImageNonViewAware):
// hands the work on to universal-image-loader 1.9.1's ImageNonViewAware (fixed size, no view).
package com.nostra15.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra15.universalimageloader.core.assist.ImageSize;
import com.nostra15.universalimageloader.core.assist.ViewScaleType;

public class ImageNonViewAware implements ImageAware {

	private final com.nostra13.universalimageloader.core.imageaware.ImageNonViewAware aware;
	private final ViewScaleType scaleType;

	public ImageNonViewAware(ImageSize imageSize, ViewScaleType scaleType) {
		this.aware = new com.nostra13.universalimageloader.core.imageaware.ImageNonViewAware(imageSize,
				com.nostra13.universalimageloader.core.assist.ViewScaleType.valueOf(scaleType.name()));
		this.scaleType = scaleType;
	}

	@Override
	public int getWidth() {
		return aware.getWidth();
	}

	@Override
	public int getHeight() {
		return aware.getHeight();
	}

	@Override
	public ViewScaleType getScaleType() {
		return scaleType;
	}

	@Override
	public View getWrappedView() {
		return aware.getWrappedView();
	}

	@Override
	public boolean isCollected() {
		return aware.isCollected();
	}

	@Override
	public int getId() {
		return aware.getId();
	}

	@Override
	public boolean setImageDrawable(Drawable drawable) {
		return aware.setImageDrawable(drawable);
	}

	@Override
	public boolean setImageBitmap(Bitmap bitmap) {
		return aware.setImageBitmap(bitmap);
	}
}
