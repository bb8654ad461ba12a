// Stand-in for the app's modified Universal Image Loader copy (com.nostra15.universalimageloader.core.assist.LoadedFrom):
// hands the work on to universal-image-loader 1.9.1, whose LoadedFrom is mapped onto these constants by name.
package com.nostra15.universalimageloader.core.assist;

public enum LoadedFrom {
	NETWORK, DISC_CACHE, MEMORY_CACHE
}
