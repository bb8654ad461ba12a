/*
 * Drives TuyaActivity under Robolectric without starting a server. One test draws a stroke with
 * synthetic touch events and confirms, expecting result code 100 and one non-empty saved file in
 * the result's "ImageBrowser.selectImage" list. The other two answer the background picker with a
 * picture of known shape and check how the drawing view is sized against
 * TuyaActivity.mImageViewWith and mImageViewHight.
 */
package com.dalrira.bbs.forum2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.TuyaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** A doodle drawn in TuyaActivity is saved and handed back as a picture. */
@RunWith(RobolectricTestRunner.class)
public class DoodleTest {

	/**
	 * Builds a single-pointer event with equal down and event times and metastate 0, and recycles
	 * it after dispatch as MotionEvent.obtain requires.
	 */
	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void drawsAndReturnsTheSavedPicture() {
		TuyaActivity tuya = Robolectric.buildActivity(TuyaActivity.class).setup().get();
		AppTestSupport.settle();
		View canvas = tuya.findViewById(R.id.tuyaview);
		// The touch coordinates below only land on the canvas if it has a size, so the test fails
		// here first rather than drawing outside it.
		assertTrue("the drawing area is laid out", canvas.getWidth() > 0 && canvas.getHeight() > 0);
		// Down, move and up form one stroke from (20,20) through (60,80) to (100,120).
		touch(canvas, MotionEvent.ACTION_DOWN, 20, 20);
		touch(canvas, MotionEvent.ACTION_MOVE, 60, 80);
		touch(canvas, MotionEvent.ACTION_UP, 100, 120);

		tuya.findViewById(R.id.tuya_confirm).performClick();
		AppTestSupport.settle();
		// This is the same result code, and the same extra key for the Uris, that PickPhotosTest
		// expects from ImageBrowserActivity.
		assertEquals(100, shadowOf(tuya).getResultCode());
		ArrayList<Uri> saved = shadowOf(tuya).getResultIntent().getParcelableArrayListExtra("ImageBrowser.selectImage");
		assertEquals(1, saved.size());
		File file = new File(saved.get(0).getPath());
		// A non-zero length shows the drawing was actually written, not just a path handed back.
		assertTrue(file.getPath(), file.length() > 0);
		assertTrue(tuya.isFinishing());
	}

	@Test
	public void picturePickedAsBackgroundSetsTheDrawingSize() throws Exception {
		TuyaActivity tuya = Robolectric.buildActivity(TuyaActivity.class).setup().get();
		AppTestSupport.settle();
		tuya.findViewById(R.id.tuya_background).performClick();
		// The background button starts an ACTION_PICK intent; the test answers it itself with
		// receiveResult instead of running a gallery.
		Intent pick = shadowOf(tuya).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = new File(AppTestSupport.context().getExternalFilesDir(null), "portrait.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// A 100x200 picture is twice as tall as it is wide.
		Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();

		shadowOf(tuya).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		AppTestSupport.settle();
		// a portrait picture fills the drawing height, at its own proportions
		View canvas = tuya.findViewById(R.id.tuyaview);
		// Worked through: the height fills mImageViewHight, so the width is mImageViewHight * 100
		// / 200 = mImageViewHight / 2, with a delta of 1 for integer rounding.
		assertEquals(TuyaActivity.mImageViewHight, canvas.getHeight());
		assertEquals(TuyaActivity.mImageViewHight / 2, canvas.getWidth(), 1);
	}

	@Test
	public void slightlyTallPictureFitsTheDrawingWidth() throws Exception {
		TuyaActivity tuya = Robolectric.buildActivity(TuyaActivity.class).setup().get();
		AppTestSupport.settle();
		tuya.findViewById(R.id.tuya_background).performClick();
		Intent pick = shadowOf(tuya).getNextStartedActivity();
		// taller than wide, but less so than the drawing area
		int w = 200;
		// h = w * (W + H) / (2W) is the midpoint between w and w * H / W, the height that would
		// match the area's shape; for example W=480 and H=800 give 200 * 1280 / 960 = 266. Such a
		// picture is taller than wide but less tall than the area, so the width is what limits it.
		int h = w * (TuyaActivity.mImageViewWith + TuyaActivity.mImageViewHight) / (2 * TuyaActivity.mImageViewWith);
		// This holds only when mImageViewHight is greater than mImageViewWith; otherwise h is at
		// most w and the case this test is about does not arise.
		assertTrue("the drawing area is taller than wide", h > w);
		File photo = new File(AppTestSupport.context().getExternalFilesDir(null), "slightly-tall.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();

		shadowOf(tuya).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		AppTestSupport.settle();
		View canvas = tuya.findViewById(R.id.tuyaview);
		// Fitting the width means taking the full width, a height no more than the area's, and a
		// left edge that does not go below zero.
		assertEquals(TuyaActivity.mImageViewWith, canvas.getWidth());
		assertTrue(canvas.getHeight() <= TuyaActivity.mImageViewHight);
		assertTrue(canvas.getLeft() >= 0);
	}
}
