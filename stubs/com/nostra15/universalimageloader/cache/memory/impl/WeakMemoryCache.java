// Stand-in for the app's modified Universal Image Loader copy (com.nostra15.universalimageloader.cache.memory.impl.WeakMemoryCache):
// hands the work on to universal-image-loader 1.9.1: its memory cache holding bitmaps by weak reference.
package com.nostra15.universalimageloader.cache.memory.impl;

public class WeakMemoryCache extends com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache {
}
