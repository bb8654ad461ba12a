package com.dalrira.bbs.image;

import com.nostra15.universalimageloader.core.decode.BaseImageDecoder;

/**
 * Decoder used by the image loader (set in the AsynLoadImages configuration).
 *
 * @param loggingEnabled whether to log decoding
 */
public class MyImageDecoder extends BaseImageDecoder {

	public MyImageDecoder(boolean loggingEnabled) {
		super(loggingEnabled);
	}
}
