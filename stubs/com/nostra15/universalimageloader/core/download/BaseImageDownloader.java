// Stand-in for the app's modified Universal Image Loader copy (com.nostra15.universalimageloader.core.download.BaseImageDownloader):
// hands the work on to a universal-image-loader 1.9.1 BaseImageDownloader whose network fetch is routed back
// through getStreamFromNetwork here, so a subclass's override is the one used.
package com.nostra15.universalimageloader.core.download;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class BaseImageDownloader implements ImageDownloader {

	protected final Context context;
	private final Downloader downloader;

	public BaseImageDownloader(Context context) {
		this.context = context.getApplicationContext();
		this.downloader = new Downloader(context);
	}

	/** Dispatches on the URI scheme (http(s), file, content, assets, drawable) as UIL 1.9.1 does. */
	@Override
	public InputStream getStream(String imageUri, Object extra) throws IOException {
		return downloader.getStream(imageUri, extra);
	}

	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		return downloader.getStreamFromUilNetwork(imageUri, extra);
	}

	private class Downloader extends com.nostra13.universalimageloader.core.download.BaseImageDownloader {

		Downloader(Context context) {
			super(context);
		}

		@Override
		protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
			return BaseImageDownloader.this.getStreamFromNetwork(imageUri, extra);
		}

		InputStream getStreamFromUilNetwork(String imageUri, Object extra) throws IOException {
			return super.getStreamFromNetwork(imageUri, extra);
		}
	}
}
