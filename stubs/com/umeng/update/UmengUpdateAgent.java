// Stand-in for Umeng update (com.umeng.update.UmengUpdateAgent): the update check always answers
// "no update" (status 1) on the main thread, so no update dialog is ever shown.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener updateListener = null;
	private static UmengDialogButtonListener dialogListener = null;
	private static boolean autoPopup = true;

	public static void setDefault() {
		updateListener = null;
		dialogListener = null;
		autoPopup = true;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	public static void setRichNotification(boolean rich) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	/** Checks for updates (automatic check) */
	public static void update(Context context) {
		check();
	}

	/** Checks for updates (manual check by the user) */
	public static void forceUpdate(Context context) {
		check();
	}

	/** Shows no dialog when there is no update */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		if (updateInfo == null || !updateInfo.hasUpdate) {
			return;
		}
	}

	private static void check() {
		final UmengUpdateListener listener = updateListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UpdateResponse response = new UpdateResponse();
				listener.onUpdateReturned(STATUS_NO_UPDATE, response);
			}
		});
	}
}
