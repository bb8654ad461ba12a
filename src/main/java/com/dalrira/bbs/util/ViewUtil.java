/*
 * Decodes a raw image resource as RGB_565, at two bytes per pixel rather than four, and gives null
 * instead of an error when memory runs out.
 */
package com.dalrira.bbs.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * View utilities
 */
public class ViewUtil {

	/**
	 * Read a local image resource in a memory-saving way
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} catch (OutOfMemoryError e) {
			return null;
		} finally {
			// The stream is closed on both the success path and the out-of-memory path.
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}
}
