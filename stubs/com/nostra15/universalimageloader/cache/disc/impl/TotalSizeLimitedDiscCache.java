// Stand-in for the app's modified Universal Image Loader copy (com.nostra15.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache):
// hands the work on to universal-image-loader 1.9.1: its disc cache limited by total size.
package com.nostra15.universalimageloader.cache.disc.impl;

import com.nostra15.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;

public class TotalSizeLimitedDiscCache extends com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache {

	public TotalSizeLimitedDiscCache(File cacheDir, Md5FileNameGenerator fileNameGenerator, int maxCacheSize) {
		super(cacheDir, fileNameGenerator, maxCacheSize);
	}
}
