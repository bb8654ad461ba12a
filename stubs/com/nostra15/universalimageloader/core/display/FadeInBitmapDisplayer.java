// Stand-in for the app's modified Universal Image Loader copy (com.nostra15.universalimageloader.core.display.FadeInBitmapDisplayer):
// hands the work on to universal-image-loader 1.9.1: its displayer does the displaying.
package com.nostra15.universalimageloader.core.display;

public class FadeInBitmapDisplayer extends com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer {

	public FadeInBitmapDisplayer(int durationMillis, boolean animateFromNetwork, boolean animateFromDisc, boolean animateFromMemory) {
		super(durationMillis, animateFromNetwork, animateFromDisc, animateFromMemory);
	}
}
