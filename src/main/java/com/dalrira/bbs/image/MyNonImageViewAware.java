package com.dalrira.bbs.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra15.universalimageloader.core.assist.ImageSize;
import com.nostra15.universalimageloader.core.assist.ViewScaleType;
import com.nostra15.universalimageloader.core.imageaware.ImageAware;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * A fixed-size ImageAware whose image the loader does not set (like ImageNonViewAware): decode size and scale type come from the constructor;
 * the result reaches the caller only through ImageLoadingListener, and the caller sets it on the ImageView.
 * The ImageView is held weakly, passed back as the callback's view, and its hashCode is the task id,
 * so the old task is cancelled when a list reuses the same ImageView.
 */
public class MyNonImageViewAware implements ImageAware {

	protected Reference<ImageView> imageViewRef;
	protected final ImageSize imageSize;
	protected final ViewScaleType scaleType;

	public MyNonImageViewAware(ImageView imageView, ImageSize imageSize, ViewScaleType scaleType) {
		this.imageViewRef = new WeakReference<ImageView>(imageView);
		this.imageSize = imageSize;
		this.scaleType = scaleType;
	}

	@Override
	public int getWidth() {
		return imageSize.getWidth();
	}

	@Override
	public int getHeight() {
		return imageSize.getHeight();
	}

	@Override
	public ViewScaleType getScaleType() {
		return scaleType;
	}

	@Override
	public View getWrappedView() {
		return imageViewRef.get();
	}

	@Override
	public boolean isCollected() {
		return imageViewRef.get() == null;
	}

	@Override
	public int getId() {
		ImageView imageView = imageViewRef.get();
		return imageView == null ? super.hashCode() : imageView.hashCode();
	}

	@Override
	public boolean setImageDrawable(Drawable drawable) {
		// Not set on the ImageView
		return true;
	}

	@Override
	public boolean setImageBitmap(Bitmap bitmap) {
		// Not set on the ImageView
		return true;
	}
}
