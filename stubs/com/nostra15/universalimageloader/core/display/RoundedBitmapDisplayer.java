// Stand-in for the app's modified Universal Image Loader copy (com.nostra15.universalimageloader.core.display.RoundedBitmapDisplayer):
// hands the work on to universal-image-loader 1.9.1: its displayer does the displaying.
package com.nostra15.universalimageloader.core.display;

public class RoundedBitmapDisplayer extends com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer {

	public RoundedBitmapDisplayer(int cornerRadiusPixels) {
		super(cornerRadiusPixels);
	}
}
