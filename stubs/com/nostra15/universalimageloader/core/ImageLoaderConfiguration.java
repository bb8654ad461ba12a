// Stand-in for the app's modified Universal Image Loader copy (com.nostra15.universalimageloader.core.ImageLoaderConfiguration):
// hands the work on to universal-image-loader 1.9.1: builds its configuration, which ImageLoader.init passes on.
package com.nostra15.universalimageloader.core;

import android.content.Context;
import android.content.res.Resources;

import com.nostra15.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra15.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra15.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra15.universalimageloader.core.assist.QueueProcessingType;
import com.nostra15.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra15.universalimageloader.core.download.ImageDownloader;

import java.io.IOException;
import java.io.InputStream;

public final class ImageLoaderConfiguration {

	final com.nostra13.universalimageloader.core.ImageLoaderConfiguration uil;
	/** Used for the memory cache's largest image size (the screen size, as in UIL). */
	final Resources resources;

	private ImageLoaderConfiguration(Builder builder) {
		uil = builder.builder.build();
		resources = builder.resources;
	}

	public static class Builder {

		private final com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder;
		private final Resources resources;

		public Builder(Context context) {
			builder = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
			resources = context.getApplicationContext().getResources();
		}

		public Builder threadPoolSize(int threadPoolSize) {
			builder.threadPoolSize(threadPoolSize);
			return this;
		}

		public Builder threadPriority(int threadPriority) {
			builder.threadPriority(threadPriority);
			return this;
		}

		public Builder denyCacheImageMultipleSizesInMemory() {
			builder.denyCacheImageMultipleSizesInMemory();
			return this;
		}

		public Builder tasksProcessingOrder(QueueProcessingType tasksProcessingType) {
			builder.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType
					.valueOf(tasksProcessingType.name()));
			return this;
		}

		public Builder memoryCacheSize(int memoryCacheSize) {
			builder.memoryCacheSize(memoryCacheSize);
			return this;
		}

		public Builder memoryCache(WeakMemoryCache memoryCache) {
			builder.memoryCache(memoryCache);
			return this;
		}

		public Builder discCacheFileNameGenerator(Md5FileNameGenerator fileNameGenerator) {
			builder.discCacheFileNameGenerator(fileNameGenerator);
			return this;
		}

		public Builder discCache(TotalSizeLimitedDiscCache discCache) {
			builder.discCache(discCache);
			return this;
		}

		/** The downloader is adapted into a UIL ImageDownloader, which the UIL engine calls. */
		public Builder imageDownloader(final ImageDownloader imageDownloader) {
			builder.imageDownloader(new com.nostra13.universalimageloader.core.download.ImageDownloader() {
				@Override
				public InputStream getStream(String imageUri, Object extra) throws IOException {
					return imageDownloader.getStream(imageUri, extra);
				}
			});
			return this;
		}

		public Builder imageDecoder(BaseImageDecoder imageDecoder) {
			builder.imageDecoder(imageDecoder);
			return this;
		}

		public Builder writeDebugLogs() {
			builder.writeDebugLogs();
			return this;
		}

		public ImageLoaderConfiguration build() {
			return new ImageLoaderConfiguration(this);
		}
	}
}
