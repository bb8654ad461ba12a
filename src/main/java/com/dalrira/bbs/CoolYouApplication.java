package com.dalrira.bbs;

import android.app.Application;

/**
 * The manifest's Application. It hands its context to the app-state singleton, which the code
 * reaches statically (CoolYouAppState.getInstance(), CoolYouAppState.getApplicationContext()),
 * and starts the image loader, request queue and caches it holds.
 */
public class CoolYouApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		CoolYouAppState.init(this).getRequestQueue();
	}
}
