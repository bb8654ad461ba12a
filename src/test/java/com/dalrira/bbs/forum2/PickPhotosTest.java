/*
 * Exercises the photo picker with pictures written to app storage and a media provider registered
 * by devicePhotos, so the picker's media query returns those paths. Each test opens
 * ImageBrowserActivity with intent extras such as "fromsend", "addphoto" and "maxCount", ticks
 * grid cells through the adapter, and reads the result: code 100 with the chosen Uris under
 * "ImageBrowser.selectImage". Grid position 0 is the "capture" entry, so photo cells start at
 * position 1. The camera test answers the ACTION_IMAGE_CAPTURE intent by writing a picture to its
 * EXTRA_OUTPUT path.
 */
package com.dalrira.bbs.forum2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.ImageBrowserActivity;
import com.dalrira.bbs.activity.PhotoImgeBrowserActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Picking device photos in ImageBrowserActivity, with the preview in PhotoImgeBrowserActivity. */
@RunWith(RobolectricTestRunner.class)
public class PickPhotosTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	/** Three pictures in the device's camera folder, served by the media provider newest first. */
	private static ArrayList<String> devicePhotos() throws Exception {
		// The folder sits under getExternalFilesDir, and its last path part, Camera, is the folder
		// name the picker is later expected to show.
		File dir = new File(AppTestSupport.context().getExternalFilesDir(null), "DCIM/Camera");
		dir.mkdirs();
		final ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			File f = new File(dir, "IMG_" + i + ".jpg");
			FileOutputStream out = new FileOutputStream(f);
			// Any valid JPEG serves; 40x30 keeps the files small.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			paths.add(f.getAbsolutePath());
		}
		// Registered under MediaStore.AUTHORITY so a content query to the media store lands here,
		// whatever its Uri, projection or selection.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// Only the DATA column is provided, and rows go out in list order, IMG_0 first,
				// which is the order the later assertions expect the picker to show and return
				// them in.
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				for (String p : paths) {
					c.addRow(new Object[] { p });
				}
				return c;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		return paths;
	}

	private static ImageBrowserActivity open(Intent intent) {
		// setup runs create, start and resume with the given intent, so the extras are in place
		// when the picker first reads them.
		ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, intent).setup().get();
		AppTestSupport.settle();
		return browser;
	}

	/** Taps the tick of the grid cell at position, as the user does. */
	private static void tick(GridView grid, int position) {
		ListAdapter adapter = grid.getAdapter();
		// A fresh cell from the adapter avoids needing a layout pass; the test relies on its click
		// listener reaching the same selection state as a laid-out cell.
		View cell = adapter.getView(position, null, grid);
		cell.findViewById(R.id.image_select_layout).performClick();
		AppTestSupport.settle();
	}

	@Test
	public void picksTwoPhotosPreviewsAndReturnsThem() throws Exception {
		ArrayList<String> photos = devicePhotos();
		// as the new-thread screen opens it
		ImageBrowserActivity browser = open(new Intent().putExtra("fromsend", true).putExtra("addphoto", 0));
		GridView grid = (GridView) browser.findViewById(R.id.image_browser_grid_view);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals("capture", grid.getAdapter().getItem(0));
		// The count is the number of photos plus one, because the capture entry sits ahead of the
		// three photos.
		assertEquals(photos.size() + 1, grid.getAdapter().getCount());

		// Positions 1 and 2 are the first two photos, IMG_0 and IMG_1.
		tick(grid, 1);
		tick(grid, 2);
		assertEquals("(2)", ((android.widget.TextView) browser.findViewById(R.id.pre_read_num)).getText().toString());

		browser.findViewById(R.id.pre_read_layout).performClick();
		Intent preview = shadowOf(browser).getNextStartedActivity();
		assertEquals(PhotoImgeBrowserActivity.class.getName(), preview.getComponent().getClassName());
		// The preview starts at the first of the two picks, hence "1/2".
		Activity shown = Robolectric.buildActivity(PhotoImgeBrowserActivity.class, preview).setup().get();
		assertTrue(AppTestSupport.texts(shown.getWindow().getDecorView()).contains("1/2"));

		// the camera folder from the folder list: its pictures only, the picks kept
		browser.findViewById(R.id.pre_folder_layout).performClick();
		// The popup is a private field, read by reflection after the folder button has opened it.
		PopupWindow popup = (PopupWindow) Forum2Support.field(browser, "popWindow");
		ListView folders = (ListView) popup.getContentView().findViewById(R.id.folder_list);
		// Row 1 is the camera folder; the count then falls to the three photos with no capture
		// entry.
		folders.performItemClick(null, 1, 1);
		assertEquals(photos.size(), grid.getAdapter().getCount());
		assertEquals("Camera", ((android.widget.TextView) browser.findViewById(R.id.pre_folder)).getText().toString());

		browser.findViewById(R.id.right_title_icon).performClick();
		// The picks survive the folder switch: two Uris come back, IMG_0 first.
		assertEquals(100, shadowOf(browser).getResultCode());
		ArrayList<Uri> picked = shadowOf(browser).getResultIntent().getParcelableArrayListExtra("ImageBrowser.selectImage");
		assertEquals(2, picked.size());
		assertEquals(Uri.fromFile(new File(photos.get(0))), picked.get(0));
	}

	@Test
	public void keepsToTheCountTheCallerAsks() throws Exception {
		devicePhotos();
		// a quick reply: three images at most, one already attached
		ImageBrowserActivity browser = open(new Intent().putExtra("addphoto", 1).putExtra("maxCount", 3));
		GridView grid = (GridView) browser.findViewById(R.id.image_browser_grid_view);
		tick(grid, 1);
		tick(grid, 2);
		// Worked through: maxCount 3 with addphoto 1 leaves 3 - 1 = 2 picks, so this third tick is
		// refused by toast and the count stays "(2)".
		tick(grid, 3);
		assertEquals("不能选择更多图片了", ShadowToast.getTextOfLatestToast());
		assertEquals("(2)", ((android.widget.TextView) browser.findViewById(R.id.pre_read_num)).getText().toString());
	}

	@Test
	public void cameraShotComesBackFirstWithThePicks() throws Exception {
		ArrayList<String> photos = devicePhotos();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ImageBrowserActivity browser = open(new Intent().putExtra("fromsend", true));
		GridView grid = (GridView) browser.findViewById(R.id.image_browser_grid_view);
		tick(grid, 1);
		// Position 0 is the capture entry; it is reached through an item click on the grid, not
		// through a tick.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent camera = shadowOf(browser).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes the shot where the capture intent asked, as a camera app would, before the result
		// is delivered.
		FileOutputStream shot = new FileOutputStream(out.getPath());
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, shot);
		shot.close();

		// The RESULT_OK answer alone yields the picker's result, with no confirm tap.
		shadowOf(browser).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertEquals(100, shadowOf(browser).getResultCode());
		ArrayList<Uri> picked = shadowOf(browser).getResultIntent().getParcelableArrayListExtra("ImageBrowser.selectImage");
		assertEquals(2, picked.size());
		// The shot comes first and the earlier ticked IMG_0 follows it.
		assertEquals(out.getPath(), picked.get(0).getPath());
		assertEquals(photos.get(0), picked.get(1).getPath());
	}
}
