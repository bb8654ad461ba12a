package com.zalrelor.uac.android.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK 的后台线程池
 */
public class Executor {

	private static final String TAG = "Executor";

	private static final ExecutorService pool = Executors.newCachedThreadPool();

	public static void execute(Runnable r) {
		pool.execute(r);
	}

	/**
	 * 捕获并记录 rundo() 抛出的一切异常，不让它们结束线程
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
