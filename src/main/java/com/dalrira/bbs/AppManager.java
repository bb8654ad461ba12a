/*
 * Keeps a static stack of activities that screens register and unregister, so every registered
 * screen can be finished at once; AppExit does that and then asks the system to kill the package's
 * background processes.
 */
package com.dalrira.bbs;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.Stack;

/**
 * Activity stack management
 */
public class AppManager {

	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// The stack is made on the first add, so the other methods treat a null stack as empty.
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		if (activityStack != null && activity != null) {
			activityStack.remove(activity);
		}
	}

	public void finishAllActivity() {
		if (activityStack == null) {
			return;
		}
		for (int i = 0, size = activityStack.size(); i < size; i++) {
			Activity activity = activityStack.get(i);
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}

	/**
	 * Exit the application
	 */
	public void AppExit(Context context) {
		// Exceptions, such as from the system service, are printed and not rethrown.
		try {
			finishAllActivity();
			ActivityManager activityMgr = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			activityMgr.killBackgroundProcesses(context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
