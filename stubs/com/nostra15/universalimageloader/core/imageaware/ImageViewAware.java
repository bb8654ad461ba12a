// Stand-in for the app's modified Universal Image Loader copy (com.nostra15.universalimageloader.core.imageaware.ImageViewAware):
// hands the work on to universal-image-loader 1.9.1's ImageViewAware.
package com.nostra15.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra15.universalimageloader.core.assist.ViewScaleType;

public class ImageViewAware implements ImageAware {

	private final com.nostra13.universalimageloader.core.imageaware.ImageViewAware aware;

	public ImageViewAware(ImageView imageView) {
		aware = new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(imageView);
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
		return ViewScaleType.valueOf(aware.getScaleType().name());
	}

	@Override
	public ImageView getWrappedView() {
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
