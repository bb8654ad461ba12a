// Stand-in for the app's modified Universal Image Loader (com.nostra15.universalimageloader.utils.L):
// hands the logging on to universal-image-loader 1.9.1.
package com.nostra15.universalimageloader.utils;

public class L {

	public static void e(Throwable ex) {
		com.nostra13.universalimageloader.utils.L.e(ex);
	}
}
