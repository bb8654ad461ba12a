/*
 * Pairs an Android bitmap with a width and height stored alongside it.
 */
package com.dalrira.bbs.entity;

import android.graphics.Bitmap;

public class BitmapBean {
	public Bitmap bitmap;
	public int width;
	public int height;
}
