/*
 * Forwards the outcome of one asynchronous call to an OnResultListener at most once. onResult and
 * onError each first claim the single delivery through finish(), then log, then run the listener
 * call inline or post it to the Handler's thread. A second outcome, from either method, is only
 * logged and dropped.
 */
package com.zalrelor.uac.android.api;

import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.common.util.LOG;

/**
 * Delivers a call's result to the listener: on the Handler's thread when a Handler is given, otherwise directly.
 * Each call is delivered only once.
 */
public class ResultFutureHandler implements ResultFuture<Bundle> {

	private static final String TAG = "ResultFutureHandler";

	private final String prefix;
	private final Handler handler;
	private final OnResultListener listener;
	private boolean done = false;

	public ResultFutureHandler(String prefix, Handler handler,
			OnResultListener listener) {
		this.prefix = prefix;
		this.handler = handler;
		this.listener = listener;
	}

	public void onResult(final Bundle result) {
		if (!finish()) {
			return;
		}
		LOG.i(TAG, prefix + " onResult");
		deliver(new Runnable() {
			@Override
			public void run() {
				listener.onResult(result);
			}
		});
	}

	public void onError(final ErrInfo error) {
		if (!finish()) {
			return;
		}
		LOG.w(TAG, prefix + " onError(" + error + ")");
		deliver(new Runnable() {
			@Override
			public void run() {
				listener.onError(error);
			}
		});
	}

	/**
	 * Synchronized so two threads finishing at the same moment cannot both see done as false. The
	 * first caller wins.
	 */
	private synchronized boolean finish() {
		if (done) {
			LOG.w(TAG, prefix + " result already delivered");
			return false;
		}
		done = true;
		return true;
	}

	private void deliver(Runnable r) {
		// A null listener still marks the call finished; the outcome is simply discarded.
		if (listener == null) {
			return;
		}
		if (handler == null) {
			r.run();
		} else {
			handler.post(r);
		}
	}
}
