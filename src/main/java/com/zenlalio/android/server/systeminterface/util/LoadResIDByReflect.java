package com.zenlalio.android.server.systeminterface.util;

import android.content.res.Resources;
import android.util.Log;

/**
 * Ids and texts of system UI resources. They live in the framework resource package "zenlalio" and are looked up by name via reflection;
 * when not found, the id is 0 and the text null.
 */
public class LoadResIDByReflect {

	private static final String TAG = "LoadResIDByReflect";
	private static final String RES_CLASS = "com.zenlalio.R";

	/** Resource id of the device model's UA string */
	public static int mUA = loadId("string", "ua");

	public static int loadMuteKeySwitchId() {
		return loadId("layout", "mute_key_switch");
	}

	public static int loadSwitchIconId() {
		return loadId("id", "switch_icon");
	}

	public static int loadSwitchTextId() {
		return loadId("id", "switch_text");
	}

	public static int loadMuteOffId() {
		return loadId("drawable", "mute_off");
	}

	public static int loadMuteONId() {
		return loadId("drawable", "mute_on");
	}

	public static int loadRotationOffId() {
		return loadId("drawable", "rotation_off");
	}

	public static int loadRotationONId() {
		return loadId("drawable", "rotation_on");
	}

	public static String loadString(String name) {
		int id = loadId("string", name);
		if (id == 0) {
			return null;
		}
		try {
			return Resources.getSystem().getString(id);
		} catch (Resources.NotFoundException e) {
			Log.w(TAG, "string " + name + " not found");
			return null;
		}
	}

	private static int loadId(String type, String name) {
		try {
			Class<?> clazz = Class.forName(RES_CLASS + "$" + type);
			return clazz.getField(name).getInt(null);
		} catch (Throwable e) {
			Log.w(TAG, "resource " + type + "/" + name + " not found: " + e);
			return 0;
		}
	}
}
