// Stand-in for the app's modified Universal Image Loader copy (com.nostra15.universalimageloader.core.assist.QueueProcessingType):
// hands the work on to universal-image-loader 1.9.1; each constant maps onto its QueueProcessingType by name.
package com.nostra15.universalimageloader.core.assist;

public enum QueueProcessingType {
	FIFO, LIFO
}
