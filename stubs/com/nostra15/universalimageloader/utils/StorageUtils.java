// Stand-in for the app's modified Universal Image Loader (com.nostra15.universalimageloader.utils.StorageUtils):
// hands the work on to universal-image-loader 1.9.1.
package com.nostra15.universalimageloader.utils;

import android.content.Context;

import java.io.File;

public class StorageUtils {

	public static File getOwnCacheDirectory(Context context, String cacheDir) {
		return com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(context, cacheDir);
	}
}
