// Stand-in for the app's modified Universal Image Loader copy (com.nostra15.universalimageloader.core.imageaware.ImageAware):
// hands the work on to universal-image-loader 1.9.1: ImageLoader adapts every ImageAware into a UIL ImageAware.
package com.nostra15.universalimageloader.core.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra15.universalimageloader.core.assist.ViewScaleType;

public interface ImageAware {

	int getWidth();

	int getHeight();

	ViewScaleType getScaleType();

	View getWrappedView();

	boolean isCollected();

	int getId();

	boolean setImageDrawable(Drawable drawable);

	boolean setImageBitmap(Bitmap bitmap);
}
