// Stand-in for the app's modified Universal Image Loader copy (com.nostra15.universalimageloader.core.assist.ImageSize):
// hands the work on to universal-image-loader 1.9.1: its ImageSize, so it can be passed on as it is.
package com.nostra15.universalimageloader.core.assist;

public class ImageSize extends com.nostra13.universalimageloader.core.assist.ImageSize {

	public ImageSize(int width, int height) {
		super(width, height);
	}
}
