// Stand-in for the app's modified Universal Image Loader copy (com.nostra15.universalimageloader.core.decode.BaseImageDecoder):
// hands the work on to universal-image-loader 1.9.1: its decoder does the decoding (and runs any subclass's overrides).
package com.nostra15.universalimageloader.core.decode;

public class BaseImageDecoder extends com.nostra13.universalimageloader.core.decode.BaseImageDecoder {

	public BaseImageDecoder(boolean loggingEnabled) {
		super(loggingEnabled);
	}
}
