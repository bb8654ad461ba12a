/*
 * Plain data holder for one share target: two strings naming its package and launch class, a
 * display label and an icon. The getters and setters do no checking or copying, so each field
 * stays null until it is set.
 */
package com.dalrira.bbs.entity;

import android.graphics.drawable.Drawable;

/**
 * A share target app: package name, launch class name, label and icon.
 */
public class AppInfo {

	private String appPkgName;
	private String appLauncherClassName;
	private String appName;
	private Drawable appIcon;

	public String getAppPkgName() {
		return appPkgName;
	}

	public void setAppPkgName(String appPkgName) {
		this.appPkgName = appPkgName;
	}

	public String getAppLauncherClassName() {
		return appLauncherClassName;
	}

	public void setAppLauncherClassName(String appLauncherClassName) {
		this.appLauncherClassName = appLauncherClassName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}
}
