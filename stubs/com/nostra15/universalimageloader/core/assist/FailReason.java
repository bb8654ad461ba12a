// Stand-in for the app's modified Universal Image Loader copy (com.nostra15.universalimageloader.core.assist.FailReason):
// hands the work on to universal-image-loader 1.9.1: carries the failure its engine reports.
package com.nostra15.universalimageloader.core.assist;

public class FailReason extends com.nostra13.universalimageloader.core.assist.FailReason {

	public FailReason(FailType type, Throwable cause) {
		super(type, cause);
	}
}
