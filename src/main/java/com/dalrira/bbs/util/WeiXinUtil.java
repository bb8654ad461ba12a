package com.dalrira.bbs.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Helpers for sharing to WeChat.
 */
public class WeiXinUtil {

	/**
	 * The bitmap as PNG bytes, for a message thumbnail; recycles the bitmap when needRecycle is set.
	 */
	public static byte[] bmpToByteArrayNew(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
