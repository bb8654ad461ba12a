package com.dalrira.bbs.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thumbnail loading for local pictures: decodes sampled to the given width and height, centre-crops, caches in memory and shows on the ImageView.
 * One instance per thumbnail size. While a list scrolls, lock() holds back new decode tasks; unlock() starts them when scrolling stops.
 */
public class ImageBrowserLoader {

	private static final HashMap<String, ImageBrowserLoader> sInstances = new HashMap<String, ImageBrowserLoader>();
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);
	private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

	private final int mWidth;
	private final int mHeight;
	private final MemoryCache mMemoryCache;
	private boolean mLocked = false;
	/** Tasks added while locked; only the last one per ImageView is kept */
	private final LinkedHashMap<ImageView, String> mPendingTasks = new LinkedHashMap<ImageView, String>();

	private ImageBrowserLoader(int width, int height) {
		mWidth = width;
		mHeight = height;
		mMemoryCache = new MemoryCache();
	}

	/**
	 * size is {width, height} (pixels).
	 */
	public static synchronized ImageBrowserLoader getInstance(Context context, int[] size) {
		int width = (size != null && size.length >= 2) ? size[0] : 0;
		int height = (size != null && size.length >= 2) ? size[1] : 0;
		String key = width + "x" + height;
		ImageBrowserLoader loader = sInstances.get(key);
		if (loader == null) {
			loader = new ImageBrowserLoader(width, height);
			sInstances.put(key, loader);
		}
		return loader;
	}

	public MemoryCache getMemoryCache() {
		return mMemoryCache;
	}

	public void lock() {
		mLocked = true;
	}

	public void unlock() {
		mLocked = false;
		if (mPendingTasks.isEmpty()) {
			return;
		}
		LinkedHashMap<ImageView, String> tasks = new LinkedHashMap<ImageView, String>(mPendingTasks);
		mPendingTasks.clear();
		for (Map.Entry<ImageView, String> task : tasks.entrySet()) {
			if (task.getValue().equals(task.getKey().getTag())) {
				submit(task.getKey(), task.getValue());
			}
		}
	}

	/**
	 * Shows the thumbnail of filePath on imageView (call on the main thread). The ImageView's tag records the picture it should show now,
	 * so an old task's result is not shown on a reused row.
	 */
	public void addTask(String filePath, ImageView imageView) {
		if (filePath == null || imageView == null) {
			return;
		}
		String key = filePath;
		imageView.setTag(key);
		Bitmap cached = mMemoryCache.get(key);
		if (cached != null && !cached.isRecycled()) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageBitmap(null);
		if (mLocked) {
			mPendingTasks.remove(imageView);
			mPendingTasks.put(imageView, key);
		} else {
			submit(imageView, key);
		}
	}

	private void submit(final ImageView imageView, final String filePath) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (!filePath.equals(imageView.getTag())) {
					return;
				}
				final Bitmap bitmap = decodeThumbnail(filePath, mWidth, mHeight);
				if (bitmap == null) {
					return;
				}
				mMemoryCache.put(filePath, bitmap);
				sUiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (filePath.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap decodeThumbnail(String filePath, int width, int height) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			if (width > 0 && height > 0) {
				while (options.outWidth / (sample * 2) >= width
						&& options.outHeight / (sample * 2) >= height) {
					sample *= 2;
				}
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
			if (bitmap == null || width <= 0 || height <= 0) {
				return bitmap;
			}
			return ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Memory cache of thumbnails, limited to one eighth of the available memory.
	 */
	public static class MemoryCache {

		private final LruCache<String, Bitmap> mCache;

		MemoryCache() {
			int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
			mCache = new LruCache<String, Bitmap>(maxSize) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getRowBytes() * value.getHeight();
				}
			};
		}

		public Bitmap get(String key) {
			return mCache.get(key);
		}

		public void put(String key, Bitmap bitmap) {
			mCache.put(key, bitmap);
		}

		public void clearCache() {
			mCache.evictAll();
		}
	}
}
