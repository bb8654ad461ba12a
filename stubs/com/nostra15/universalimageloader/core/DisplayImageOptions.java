// Stand-in for the app's modified Universal Image Loader copy (com.nostra15.universalimageloader.core.DisplayImageOptions):
// hands the work on to universal-image-loader 1.9.1: builds its options (which ImageLoader hands on), plus the fork's html drawable
// (given back to ImageLoadingListener.onLoadingComplete).
package com.nostra15.universalimageloader.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.nostra15.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public final class DisplayImageOptions {

	final com.nostra13.universalimageloader.core.DisplayImageOptions uil;
	final Drawable htmlDrawable;

	private DisplayImageOptions(Builder builder) {
		// The displayer is wrapped so that ImageLoader learns where each displayed bitmap came from.
		builder.builder.displayer(new ImageLoader.LoadedFromRecorder(builder.displayer));
		uil = builder.builder.build();
		htmlDrawable = builder.htmlDrawable;
	}

	public static class Builder {

		private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder =
				new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
		private BitmapDisplayer displayer = new SimpleBitmapDisplayer();
		private Drawable htmlDrawable;

		public Builder showImageOnLoading(int imageRes) {
			builder.showImageOnLoading(imageRes);
			return this;
		}

		public Builder showImageOnLoading(Drawable drawable) {
			builder.showImageOnLoading(drawable);
			return this;
		}

		public Builder showImageForEmptyUri(int imageRes) {
			builder.showImageForEmptyUri(imageRes);
			return this;
		}

		public Builder showImageOnFail(int imageRes) {
			builder.showImageOnFail(imageRes);
			return this;
		}

		public Builder resetViewBeforeLoading(boolean resetViewBeforeLoading) {
			builder.resetViewBeforeLoading(resetViewBeforeLoading);
			return this;
		}

		public Builder cacheInMemory(boolean cacheInMemory) {
			builder.cacheInMemory(cacheInMemory);
			return this;
		}

		public Builder cacheOnDisc(boolean cacheOnDisc) {
			builder.cacheOnDisc(cacheOnDisc);
			return this;
		}

		public Builder imageScaleType(ImageScaleType imageScaleType) {
			builder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType
					.valueOf(imageScaleType.name()));
			return this;
		}

		public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
			builder.bitmapConfig(bitmapConfig);
			return this;
		}

		public Builder considerExifParams(boolean considerExifParams) {
			builder.considerExifParams(considerExifParams);
			return this;
		}

		public Builder displayer(BitmapDisplayer displayer) {
			this.displayer = displayer;
			return this;
		}

		/** Drawable handed back as the last argument of ImageLoadingListener.onLoadingComplete. */
		public Builder setHtmlDrawable(Drawable drawable) {
			this.htmlDrawable = drawable;
			return this;
		}

		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
