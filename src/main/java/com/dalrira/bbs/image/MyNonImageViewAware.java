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
 * 固定尺寸、不由加载器设置图片的 ImageAware（同 ImageNonViewAware）：解码尺寸和缩放方式取自构造参数，
 * 加载结果只通过 ImageLoadingListener 交给调用方，由调用方设置到 ImageView。
 * ImageView 以弱引用保存，作为回调中的 view 传回，并以它的 hashCode 作为任务标识，
 * 列表复用同一个 ImageView 时旧任务会被取消。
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
		// 不设置到 ImageView
		return true;
	}

	@Override
	public boolean setImageBitmap(Bitmap bitmap) {
		// 不设置到 ImageView
		return true;
	}
}
