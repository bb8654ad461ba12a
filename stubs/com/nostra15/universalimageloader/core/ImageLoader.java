// Stand-in for the app's modified Universal Image Loader copy (com.nostra15.universalimageloader.core.ImageLoader):
// hands the work on to universal-image-loader 1.9.1: wraps a UIL ImageLoader, which does the loading, caching, decoding and display.
// This class adapts the fork's API: its ImageAware is handed on as a 1.9.1 ImageAware, 1.9.1's 3-argument
// onLoadingComplete is turned into the fork's 5-argument one, and display calls return the bitmap already in
// the memory cache (null when it has to be loaded first).
package com.nostra15.universalimageloader.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.nostra15.universalimageloader.core.assist.FailReason;
import com.nostra15.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra15.universalimageloader.core.assist.ImageSize;
import com.nostra15.universalimageloader.core.assist.LoadedFrom;
import com.nostra15.universalimageloader.core.assist.ViewScaleType;
import com.nostra15.universalimageloader.core.imageaware.ImageAware;
import com.nostra15.universalimageloader.core.imageaware.ImageNonViewAware;
import com.nostra15.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;

public class ImageLoader {

	private static volatile ImageLoader instance;

	private final com.nostra13.universalimageloader.core.ImageLoader uil;
	private ImageLoaderConfiguration configuration;
	private DisplayImageOptions defaultOptions;

	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader(com.nostra13.universalimageloader.core.ImageLoader.getInstance());
				}
			}
		}
		return instance;
	}

	/** A loader with its own engine, caches and threads (set up by init). */
	public ImageLoader() {
		this(new com.nostra13.universalimageloader.core.ImageLoader() {
		});
	}

	private ImageLoader(com.nostra13.universalimageloader.core.ImageLoader uil) {
		this.uil = uil;
	}

	/** As in UIL, only the first configuration is used. */
	public synchronized void init(ImageLoaderConfiguration configuration) {
		if (this.configuration == null) {
			this.configuration = configuration;
		}
		uil.init(configuration.uil);
	}

	public boolean isInited() {
		return uil.isInited();
	}

	public Bitmap displayImage(String uri, ImageAware imageAware) {
		return displayImage(uri, imageAware, null, null);
	}

	public Bitmap displayImage(String uri, ImageAware imageAware, DisplayImageOptions options) {
		return displayImage(uri, imageAware, options, null);
	}

	public Bitmap displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		return displayImage(uri, new ImageViewAware(imageView), options, null);
	}

	public Bitmap displayImage(String uri, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener) {
		return displayImage(uri, new ImageViewAware(imageView), options, listener);
	}

	public Bitmap displayImage(String uri, ImageAware imageAware, DisplayImageOptions options,
			ImageLoadingListener listener) {
		if (options == null) {
			options = getDefaultOptions();
		}
		AwareAdapter aware = new AwareAdapter(imageAware);
		Bitmap cached = TextUtils.isEmpty(uri) ? null : getMemoryCached(uri, aware);
		uil.displayImage(uri, aware, options.uil,
				listener == null ? null : new ListenerAdapter(listener, aware, options.htmlDrawable));
		return cached;
	}

	/** Loads at the largest memory-cache size (the screen size), like UIL's loadImage. */
	public Bitmap loadImage(String uri, DisplayImageOptions options, ImageLoadingListener listener) {
		com.nostra13.universalimageloader.core.assist.ImageSize max = getMaxImageSize();
		return displayImage(uri, new ImageNonViewAware(new ImageSize(max.getWidth(), max.getHeight()),
				ViewScaleType.CROP), options, listener);
	}

	public Bitmap loadImageSync(String uri) {
		return uil.loadImageSync(uri);
	}

	public Bitmap loadImageSync(String uri, DisplayImageOptions options) {
		return uil.loadImageSync(uri, options == null ? null : options.uil);
	}

	/** The bitmap the memory cache holds for this uri at the size the given ImageAware would load, or null. */
	public Bitmap getDisplayImageCache(String uri, ImageAware imageAware) {
		return getMemoryCached(uri, new AwareAdapter(imageAware));
	}

	public void pause() {
		uil.pause();
	}

	public void resume() {
		uil.resume();
	}

	private Bitmap getMemoryCached(String uri, AwareAdapter aware) {
		// Same key as UIL's displayImage: uri plus the target size for the view.
		com.nostra13.universalimageloader.core.assist.ImageSize targetSize =
				ImageSizeUtils.defineTargetSizeForView(aware, getMaxImageSize());
		Bitmap bitmap = uil.getMemoryCache().get(MemoryCacheUtil.generateKey(uri, targetSize));
		return bitmap == null || bitmap.isRecycled() ? null : bitmap;
	}

	private com.nostra13.universalimageloader.core.assist.ImageSize getMaxImageSize() {
		DisplayMetrics displayMetrics = configuration.resources.getDisplayMetrics();
		return new com.nostra13.universalimageloader.core.assist.ImageSize(displayMetrics.widthPixels,
				displayMetrics.heightPixels);
	}

	private synchronized DisplayImageOptions getDefaultOptions() {
		if (defaultOptions == null) {
			defaultOptions = new DisplayImageOptions.Builder().build();
		}
		return defaultOptions;
	}

	/** The fork's ImageAware as a UIL ImageAware; also records where its bitmap was loaded from. */
	static class AwareAdapter implements com.nostra13.universalimageloader.core.imageaware.ImageAware {

		final ImageAware aware;
		volatile com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom;

		AwareAdapter(ImageAware aware) {
			this.aware = aware;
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
		public com.nostra13.universalimageloader.core.assist.ViewScaleType getScaleType() {
			ViewScaleType scaleType = aware.getScaleType();
			return scaleType == null ? null
					: com.nostra13.universalimageloader.core.assist.ViewScaleType.valueOf(scaleType.name());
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

	/** Wraps the options' displayer; UIL calls it, with the LoadedFrom, right before onLoadingComplete. */
	static class LoadedFromRecorder implements BitmapDisplayer {

		private final BitmapDisplayer displayer;

		LoadedFromRecorder(BitmapDisplayer displayer) {
			this.displayer = displayer;
		}

		@Override
		public void display(Bitmap bitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware,
				com.nostra13.universalimageloader.core.assist.LoadedFrom loadedFrom) {
			if (imageAware instanceof AwareAdapter) {
				((AwareAdapter) imageAware).loadedFrom = loadedFrom;
			}
			// UIL's rounded displayer takes only its own ImageViewAware.
			if (displayer instanceof com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
					&& imageAware.getWrappedView() instanceof android.widget.ImageView) {
				imageAware = new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(
						(android.widget.ImageView) imageAware.getWrappedView());
			}
			displayer.display(bitmap, imageAware, loadedFrom);
		}
	}

	/** UIL's listener calls turned into the fork's: FailReason, LoadedFrom and the html drawable added. */
	private static class ListenerAdapter implements com.nostra13.universalimageloader.core.assist.ImageLoadingListener {

		private final ImageLoadingListener listener;
		private final AwareAdapter aware;
		private final Drawable htmlDrawable;

		ListenerAdapter(ImageLoadingListener listener, AwareAdapter aware, Drawable htmlDrawable) {
			this.listener = listener;
			this.aware = aware;
			this.htmlDrawable = htmlDrawable;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			listener.onLoadingStarted(imageUri, view);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				com.nostra13.universalimageloader.core.assist.FailReason failReason) {
			listener.onLoadingFailed(imageUri, view,
					failReason == null ? null : new FailReason(failReason.getType(), failReason.getCause()));
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			LoadedFrom loadedFrom = aware.loadedFrom == null ? null : LoadedFrom.valueOf(aware.loadedFrom.name());
			listener.onLoadingComplete(imageUri, view, loadedImage, loadedFrom, htmlDrawable);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			listener.onLoadingCancelled(imageUri, view);
		}
	}
}
