package com.dalrira.bbs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.activity.MyNewsListActivity;
import com.dalrira.bbs.entity.DataPool;
import com.dalrira.bbs.fragment.PersonCenterFragment;
import com.dalrira.bbs.image.AsynLoadImages;
import com.dalrira.bbs.util.ServiceUtil;
import com.zalrelor.uac.android.api.internal.Zalrelor2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Global application state. A per-process singleton created by the Application calling init(Context) in onCreate;
 * afterwards obtained everywhere via getInstance() and the static getApplicationContext().
 */
public class CoolYouAppState {

	private static final String TAG = "CoolYouAppState";
	/**
	 * Directory of the object cache files (under the app's private directory)
	 */
	private static final String CACHE_DIR = "objcache";

	private static CoolYouAppState mInstance;
	private static Context mAppContext;

	public AsynLoadImages mBlockImages;
	/**
	 * Whether signed in today; "1" means signed in
	 */
	public String m_isSign;
	/**
	 * Number of consecutive sign-in days
	 */
	public String m_sign_lasted;
	/**
	 * Result of the latest sign-in request: 0 success, -1 already handled
	 */
	public int signResult = -1;

	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	private Zalrelor2 mZalrelor;
	private DataPool mDataPool = new DataPool();
	private String mCookie;
	private List<Map<String, Object>> mHotWord;

	private MainActivity.HomeHandler mHomeHandler;
	private PersonCenterFragment.UiHandler mUiHandler;
	private MyNewsListActivity.NewsHandler mNewsHandler;
	private View mHomeReplyLayout;
	private EditText mHomeReplyEditText;

	private CoolYouAppState(Context context) {
		mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		SharedPreferences myinfo = mAppContext.getSharedPreferences("myinfo", 0);
		m_isSign = myinfo.getString("sign_flag", "0");
		m_sign_lasted = myinfo.getString("sign_lasted", "0");
		mBlockImages = new AsynLoadImages(mAppContext);
	}

	/**
	 * Called from Application.onCreate; getInstance() is usable only afterwards. A new Application
	 * in the same VM (a host that runs the app again) gets a new state bound to it.
	 */
	public static synchronized CoolYouAppState init(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (mInstance == null || mAppContext != app) {
			mInstance = new CoolYouAppState(context);
		}
		return mInstance;
	}

	public static CoolYouAppState getInstance() {
		return mInstance;
	}

	public static Context getApplicationContext() {
		return mAppContext;
	}

	public boolean isNetworkConnected() {
		return ServiceUtil.isNetworkConnected(mAppContext);
	}

	public synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mAppContext);
		}
		return mRequestQueue;
	}

	public synchronized ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getRowBytes() * value.getHeight();
				}
			};
			mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
				@Override
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return mImageLoader;
	}

	public synchronized Zalrelor2 getZalrelor() {
		if (mZalrelor == null) {
			mZalrelor = Zalrelor2.get(mAppContext, "YOUR_APP_ID");
		}
		return mZalrelor;
	}

	public DataPool getDataPool() {
		return mDataPool;
	}

	public String getCookie() {
		return mCookie;
	}

	public void setCookie(String cookie) {
		mCookie = cookie;
	}

	public List<Map<String, Object>> getHotWord() {
		return mHotWord;
	}

	public void setHotWord(List<Map<String, Object>> hotWord) {
		mHotWord = hotWord;
	}

	public MainActivity.HomeHandler getHomeHandler() {
		return mHomeHandler;
	}

	public void setHomeHandler(MainActivity.HomeHandler handler) {
		mHomeHandler = handler;
	}

	public PersonCenterFragment.UiHandler getUiHandler() {
		return mUiHandler;
	}

	public void setUiHandler(PersonCenterFragment.UiHandler handler) {
		mUiHandler = handler;
	}

	public MyNewsListActivity.NewsHandler getNewsHandler() {
		return mNewsHandler;
	}

	public void setNewsHandler(MyNewsListActivity.NewsHandler handler) {
		mNewsHandler = handler;
	}

	public View getHomeReplyLayout() {
		return mHomeReplyLayout;
	}

	public EditText getHomeReplyEditText() {
		return mHomeReplyEditText;
	}

	// ---------------------------------------------------------------
	// Object cache: one file per key; the file's modification time is the cache time
	// ---------------------------------------------------------------

	private File getCacheFile(String key) {
		File dir = new File(mAppContext.getFilesDir(), CACHE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, key);
	}

	/**
	 * Save an object to its cache file
	 */
	public boolean saveObject(Serializable ser, String key) {
		if (ser == null || key == null) {
			return false;
		}
		ObjectOutputStream oos = null;
		try {
			File file = getCacheFile(key);
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Read a cached object; returns null if missing or unreadable
	 */
	public Serializable readObject(String key) {
		File file = getCacheFile(key);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			ois = new ObjectInputStream(fis);
			return (Serializable) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			// Unreadable (e.g. the class structure changed): delete this cache entry
			file.delete();
			return null;
		} finally {
			try {
				if (ois != null) {
					ois.close();
				} else if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Whether the cache is stale: missing, or saved more than cachetime ms ago
	 */
	public boolean isCacheDataFailure(String key, long cachetime) {
		File file = getCacheFile(key);
		if (!file.exists()) {
			return true;
		}
		return System.currentTimeMillis() - file.lastModified() > cachetime;
	}

	public void clearFileCache(String key) {
		File file = getCacheFile(key);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Save the most recently added object of the list on a background thread
	 */
	public void creatCacheSaveThread(ArrayList<Object> list, String key) {
		new CacheOperation.CacheSaveThread(this, list, key).start();
	}

	/**
	 * Start a background cache-read thread; the caller fetches the result later via getReadSer()
	 */
	public CacheOperation.CacheThread creatCacheReadThread(String key) {
		CacheOperation.CacheThread thread = new CacheOperation.CacheThread(this, key);
		thread.start();
		return thread;
	}
}
