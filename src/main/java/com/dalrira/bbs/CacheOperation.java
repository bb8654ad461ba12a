package com.dalrira.bbs;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Background read/write threads for the object cache
 */
public class CacheOperation {

	/**
	 * Cache read thread
	 */
	public static class CacheThread extends Thread {
		private final CoolYouAppState mAppState;
		private final String mKey;
		private volatile Serializable mReadSer;

		public CacheThread(CoolYouAppState appState, String key) {
			mAppState = appState;
			mKey = key;
		}

		@Override
		public void run() {
			mReadSer = mAppState.readObject(mKey);
		}

		/** Waits for the read to end, so a cache that takes longer than the caller's pause is not taken for none. */
		public Serializable getReadSer() {
			try {
				join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return mReadSer;
		}
	}

	/**
	 * Cache write thread: saves the most recently added object of the list
	 */
	public static class CacheSaveThread extends Thread {
		private final CoolYouAppState mAppState;
		private final Object mObject;
		private final String mKey;

		public CacheSaveThread(CoolYouAppState appState, ArrayList<Object> list, String key) {
			mAppState = appState;
			mKey = key;
			synchronized (list) {
				mObject = list.isEmpty() ? null : list.get(list.size() - 1);
			}
		}

		@Override
		public void run() {
			if (mObject instanceof Serializable) {
				mAppState.saveObject((Serializable) mObject, mKey);
			}
		}
	}
}
