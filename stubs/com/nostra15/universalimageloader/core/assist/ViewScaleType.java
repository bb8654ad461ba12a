// Stand-in for the app's modified Universal Image Loader copy (com.nostra15.universalimageloader.core.assist.ViewScaleType):
// hands the work on to universal-image-loader 1.9.1; constants match its ViewScaleType by name.
package com.nostra15.universalimageloader.core.assist;

import android.widget.ImageView;

public enum ViewScaleType {
	FIT_INSIDE, CROP;

	public static ViewScaleType fromImageView(ImageView imageView) {
		return valueOf(com.nostra13.universalimageloader.core.assist.ViewScaleType.fromImageView(imageView).name());
	}
}
