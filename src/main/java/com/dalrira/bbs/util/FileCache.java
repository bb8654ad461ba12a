package com.dalrira.bbs.util;

import android.content.Context;

import java.io.File;

/**
 * File cache directory for request data
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "data_cache");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * Get the cache file for a name; the file name is the name's MD5
	 */
	public File getFile(String name) {
		return new File(cacheDir, ServiceUtil.md5Hex(name));
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			f.delete();
		}
	}
}
