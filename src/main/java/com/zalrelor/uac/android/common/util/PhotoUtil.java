/*
 * Builds cache paths for avatar images and writes image bytes to a file. createCacheFilepath names
 * the file by the MD5 of its URL under the app cache directory. savePhoto writes the bytes to a
 * given file and returns its path, or null.
 */
package com.zalrelor.uac.android.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Local cache of user avatars
 */
public class PhotoUtil {

	private static final String TAG = "PhotoUtil";

	/** Cache file of an avatar URL: <cache>/uac/photo/<md5(url)> */
	public static String createCacheFilepath(String url) {
		Context context = ContextUtils.getContext();
		File dir = new File(context.getCacheDir(), "uac" + File.separator + "photo");
		// A failed mkdirs is only logged; the path is returned regardless.
		if (!dir.exists() && !dir.mkdirs()) {
			LOG.w(TAG, "[dir:" + dir + "] mkdirs failed");
		}
		return new File(dir, EncryptUtils.getMD5String(url)).getAbsolutePath();
	}

	/** Writes the file and returns its path; null on failure */
	public static String savePhoto(File file, byte[] content) {
		if (file == null || content == null) {
			return null;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(content);
			out.flush();
			return file.getAbsolutePath();
		} catch (Throwable e) {
			LOG.e(TAG, "[file:" + file + "] save photo failed(Throwable)", e);
			// Removes the partly written file, so the path is not left holding an incomplete
			// image.
			file.delete();
			return null;
		} finally {
			if (out != null) {
				try {
					// Errors on close are ignored, and the result chosen in try or catch stands.
					out.close();
				} catch (Throwable e) {
				}
			}
		}
	}
}
