// Stand-in for the app's modified Universal Image Loader copy (com.nostra15.universalimageloader.core.download.ImageDownloader):
// hands the work on to universal-image-loader 1.9.1: ImageLoaderConfiguration adapts it into a UIL ImageDownloader.
package com.nostra15.universalimageloader.core.download;

import java.io.IOException;
import java.io.InputStream;

public interface ImageDownloader {

	InputStream getStream(String imageUri, Object extra) throws IOException;
}
