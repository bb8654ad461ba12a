package com.zalrelor.uac.android.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background thread pool
 */
public class Executor {

	private static final String TAG = "Executor";

	private static final ExecutorService pool = Executors.newCachedThreadPool();

	public static void execute(Runnable r) {
		pool.execute(r);
	}

	/**
	 * Catches and logs every exception thrown by rundo(), so none of them ends the thread
	 */
	public abstract static class RunNoThrowable implements Runnable {

		private final String prefix;

		public RunNoThrowable(String prefix) {
			this.prefix = prefix;
		}

		@Override
		public final void run() {
			try {
				rundo();
			} catch (Throwable t) {
				LOG.e(TAG, prefix + " run failed(Throwable)", t);
			}
		}

		public abstract void rundo();
	}
}
