/*
 * A lazily created singleton that posts toasts to the main looper, so shortToast can be called
 * from any thread.
 */
package com.zalrelor.uac.android.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts on the main thread
 */
public class ToastHelper {

	private static ToastHelper instance = null;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * synchronized, so two threads racing on first use cannot create two instances.
	 */
	public static synchronized ToastHelper getInstance() {
		if (instance == null) {
			instance = new ToastHelper();
		}
		return instance;
	}

	public void shortToast(final Context context, final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Runs on the main thread, and the context is held until this runnable runs.
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
