/*
 * Drives the app centre in Robolectric against a test server started once for the class.
 * openAppCentre resets the download singletons and storage paths, then calls reopenAppCentre,
 * which taps the service grid's third tile and settles until the list has loaded. The row and
 * banners helpers pull views out of the list's header-wrapped adapter, and AppDownloadTest reuses
 * all of these helpers. One test checks the app list, the banner carousel and one app's detail
 * screen; the other opens the detail screen for an asset id the server lacks.
 */
package com.dalrira.bbs.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.AppDetailActivity;
import com.dalrira.bbs.activity.AppHomeActivity;
import com.dalrira.bbs.activity.ServiceActivity;
import com.dalrira.bbs.views.CustomGallery;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app centre from the service grid — banners, the app list, and one app's details. */
@RunWith(RobolectricTestRunner.class)
public class AppCentreTest {

	/**
	 * Runs once before any test of this class, so every test reads from the same server.
	 */
	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	/** The app centre as the service grid opens it, its list and banners loaded. */
	static AppHomeActivity openAppCentre() {
		// Resetting first means the provider and manager are built anew, instead of carrying
		// download state from an earlier test in the same process.
		freshDownloads();
		return reopenAppCentre();
	}

	/** The app centre opened again from the service grid, with the downloads as they stand. */
	static AppHomeActivity reopenAppCentre() {
		// setup() takes the service screen through create, start and resume, so its grid has an
		// adapter to click.
		ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class).setup().get();
		GridView grid = (GridView) service.findViewById(R.id.grid_service);
		// Position 2 is the grid's third tile and is passed as both position and id; the clicked
		// view is made fresh from the adapter because the grid may have no laid-out children.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		// next returns the activity the click started; settling lets the list and banner requests
		// finish before any row is read.
		AppHomeActivity home = AppTestSupport.next(service);
		AppTestSupport.settle();
		return home;
	}

	/**
	 * The downloads table and the download directory of this test's app: the provider and the download
	 * manager keep one instance per process, and the download paths are fixed when first read, on the
	 * card mounted then.
	 */
	static void freshDownloads() {
		// The card must read as mounted before the paths are computed, or the directory lookup has
		// no card to use.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		android.os.Environment.getExternalStorageDirectory().mkdirs();
		// These are static fields already fixed on first read, so they are assigned again on the
		// card mounted now, and the apk path is rebuilt from the new base.
		com.dalrira.bbs.download.AdvertConstant.ADVERT_DOWNLOAD_BASE_PATH_DATA =
				com.dalrira.bbs.util.Util.getDownloadExternalStrorageDir();
		com.dalrira.bbs.download.AdvertConstant.FORCE_INSTALL_DOWNLOAD_APK_PATH =
				com.dalrira.bbs.download.AdvertConstant.ADVERT_DOWNLOAD_BASE_PATH_DATA
						+ com.dalrira.bbs.download.AdvertConstant.APK_PATH_DATA;
		// An empty base means no download directory was found; setup fails here rather than
		// letting a later download assertion fail for an unrelated reason.
		if (com.dalrira.bbs.download.AdvertConstant.ADVERT_DOWNLOAD_BASE_PATH_DATA.isEmpty()) {
			throw new IllegalStateException("no card for the downloads");
		}
		try {
			// Nulling the private static instances makes the next getInstance build a new provider
			// and a new manager over the fresh paths.
			java.lang.reflect.Field instance = com.dalrira.bbs.download.DownloadDataProvider.class.getDeclaredField("sInstance");
			instance.setAccessible(true);
			instance.set(null, null);
			instance = com.dalrira.bbs.download.DownloadManagerImpl.class.getDeclaredField("mDownloadManagerImpl");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (Exception e) {
			// A missing or inaccessible field ends setup, with the reflection error as the cause.
			throw new IllegalStateException(e);
		}
	}

	/** The row view of the app at the position (headers left out). */
	static View row(AppHomeActivity home, int position) {
		ListView list = (ListView) home.findViewById(R.id.ad_list);
		// The list carries header views, the banners among them, so apps are indexed from zero
		// through the wrapped adapter.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return adapter.getView(position, null, list);
	}

	/**
	 * Builds each header view and returns the first carousel gallery found in it, or null if no
	 * header holds one.
	 */
	static Gallery banners(AppHomeActivity home) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) ((ListView) home.findViewById(R.id.ad_list)).getAdapter();
		for (int i = 0; i < adapter.getHeadersCount(); i++) {
			View found = adapter.getView(i, null, null).findViewById(R.id.image_wall_gallery);
			if (found != null) {
				return (Gallery) found;
			}
		}
		return null;
	}

	@Test
	public void listBannersAndDetails() {
		AppHomeActivity home = openAppCentre();
		ListView list = (ListView) home.findViewById(R.id.ad_list);
		assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		String first = AppTestSupport.texts(row(home, 0));
		// The first row shows the app's name, its size and download count, and a description cut
		// off with an ellipsis.
		assertTrue(first, first.contains("天气") && first.contains("3.2MB | 下载次数: 12") && first.contains("..."));

		Gallery banners = banners(home);
		assertNotNull("banner carousel", banners);
		assertEquals(2, banners.getAdapter().getCount());
		// advance(5) lets the carousel's scheduled move run, so the selection goes from the first
		// banner to the second.
		AppTestSupport.advance(5);
		assertEquals("the carousel moved on", 1, banners.getSelectedItemPosition());

		// Clicking the view with id 117 in the second row opens that app's detail screen, which
		// the following lines read.
		row(home, 1).findViewById(117).performClick();
		AppDetailActivity detail = AppTestSupport.next(home);
		AppTestSupport.settle();
		String shown = AppTestSupport.texts(detail.getWindow().getDecorView());
		// The detail screen shows the second app's name, version, company, download count and
		// description.
		assertTrue(shown, shown.contains("笔记") && shown.contains("版本：1.3") && shown.contains("公司：示例公司")
				&& shown.contains("下载：640") && shown.contains("随手记录"));
		CustomGallery shots = (CustomGallery) detail.findViewById(R.id.ad_screen_gallery);
		// The server sends one screenshot for this app, and the gallery shows it through its inner
		// grid.
		assertEquals(1, shots.getGridView().getAdapter().getCount());
	}

	@Test
	public void detailOfAnAppTheServerNoLongerHasShowsItsMessage() {
		// Builds the detail screen directly from an intent whose asset id, 99, the server does not
		// know.
		AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class,
				new android.content.Intent(AppTestSupport.context(), AppDetailActivity.class).putExtra("Asset", 99))
				.setup().get();
		AppTestSupport.settle();
		// The server's error text appears as a toast, and the title stays empty.
		assertEquals("应用不存在", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals("", ((android.widget.TextView) detail.findViewById(R.id.ad_appTitle)).getText().toString());
	}
}
