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
 * 本地图片缩略图加载：按指定宽高采样解码并居中裁剪，放入内存缓存后显示到 ImageView。
 * 每种缩略图尺寸一个实例。列表滚动时 lock() 暂缓新的解码任务，停止滚动后 unlock() 再开始。
 */
public class ImageBrowserLoader {

	private static final HashMap<String, ImageBrowserLoader> sInstances = new HashMap<String, ImageBrowserLoader>();
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);
	private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

	private final int mWidth;
	private final int mHeight;
	private final MemoryCache mMemoryCache;
	private boolean mLocked = false;
	/** 锁定期间加入的任务，每个 ImageView 只保留最后一个 */
	private final LinkedHashMap<ImageView, String> mPendingTasks = new LinkedHashMap<ImageView, String>();

	private ImageBrowserLoader(int width, int height) {
		mWidth = width;
		mHeight = height;
		mMemoryCache = new MemoryCache();
	}

	/**
	 * size 为 {宽, 高}（像素）。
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
	 * 把 filePath 的缩略图显示到 imageView（在主线程调用）。ImageView 以 tag 记下它当前要显示的图片，
	 * 列表复用时旧任务的结果不会显示到新行上。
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
	 * 缩略图内存缓存，上限为可用内存的八分之一。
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
