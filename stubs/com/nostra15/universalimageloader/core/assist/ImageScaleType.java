// Stand-in for the app's modified Universal Image Loader copy (com.nostra15.universalimageloader.core.assist.ImageScaleType):
// hands the work on to universal-image-loader 1.9.1; each constant maps onto its ImageScaleType by name.
package com.nostra15.universalimageloader.core.assist;

public enum ImageScaleType {
	IN_SAMPLE_POWER_OF_2, EXACTLY, EXACTLY_STRETCHED
}
