// Stand-in for the app's modified Universal Image Loader copy (com.nostra15.universalimageloader.core.display.SimpleBitmapDisplayer):
// hands the displaying on to the universal-image-loader 1.9.1 SimpleBitmapDisplayer.
package com.nostra15.universalimageloader.core.display;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class SimpleBitmapDisplayer implements BitmapDisplayer {

	private final BitmapDisplayer displayer = new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer();

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		displayer.display(bitmap, imageAware, loadedFrom);
	}
}
