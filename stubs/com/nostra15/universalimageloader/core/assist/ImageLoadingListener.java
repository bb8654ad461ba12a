// Stand-in for the app's modified Universal Image Loader copy (com.nostra15.universalimageloader.core.assist.ImageLoadingListener):
// hands the work on to universal-image-loader 1.9.1: ImageLoader translates its callbacks into this listener.
package com.nostra15.universalimageloader.core.assist;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

public interface ImageLoadingListener {

	void onLoadingStarted(String imageUri, View view);

	void onLoadingFailed(String imageUri, View view, FailReason failReason);

	/**
	 * @param loadedFrom where the bitmap came from (memory cache, disc cache or network)
	 * @param drawable   the drawable set with DisplayImageOptions.Builder.setHtmlDrawable, or null
	 */
	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, LoadedFrom loadedFrom, Drawable drawable);

	void onLoadingCancelled(String imageUri, View view);
}
