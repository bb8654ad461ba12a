/*
 * Exercises the app centre's download flow end to end in Robolectric. A tap on a row's progress
 * button queues a service intent, and deliver feeds the queued intents to a DownloadService built
 * by hand. The tests then check the rows, the notification, the stored records and the install
 * prompt. Some tests hold an open transaction on the downloads database, so a started download
 * blocks until the transaction ends; this leaves time to pause or cancel it. Each test registers
 * free space for the root path with ShadowStatFs because the button checks capacity before it
 * starts a download.
 */
package com.dalrira.bbs.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.widget.GridView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.AppDetailActivity;
import com.dalrira.bbs.activity.AppHomeActivity;
import com.dalrira.bbs.activity.ServiceActivity;
import com.dalrira.bbs.download.DownloadDataProvider;
import com.dalrira.bbs.download.DownloadManagerImpl;
import com.dalrira.bbs.download.DownloadService;
import com.dalrira.bbs.entity.DownloadInfo;
import com.dalrira.bbs.views.CustomProgress;
import com.dalrira.bbs.views.CustomProgress.ProgressStatus;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** Download an app from the app centre's list — service, notification, pause, resume, restart, install, cancel. */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadTest {

	/**
	 * The weather app's download url, the key under which its stored record is looked up.
	 */
	private static final String WEATHER = "http://adv.vendor.example/apk/com.example.weather.apk";

	/**
	 * Start ids handed to onStartCommand; they keep increasing across deliveries within one test,
	 * as a host would number them.
	 */
	private int startId = 1;

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Hands the service every intent the app has sent it, as the host does. */
	private void deliver(DownloadService service) {
		Intent sent;
		// Robolectric records startService calls without running any service, so they are drained
		// here one at a time until the queue is empty.
		while ((sent = shadowOf(app()).getNextStartedService()) != null) {
			// Every queued intent must target DownloadService.
			assertEquals(DownloadService.class.getName(), sent.getComponent().getClassName());
			service.onStartCommand(sent, 0, startId++);
		}
		// Settling lets the work each command posted run before the test reads state.
		AppTestSupport.settle();
	}

	private static CustomProgress button(AppHomeActivity home, int position) {
		// Builds the row fresh from the adapter, so its button reflects the adapter's current data
		// rather than a laid-out child.
		return (CustomProgress) AppCentreTest.row(home, position).findViewById(114);
	}

	/** The button of the row the list shows for the app at the position. */
	private static CustomProgress shown(AppHomeActivity home, int position) {
		android.widget.ListView list = (android.widget.ListView) home.findViewById(R.id.ad_list);
		// Reads the child view the list has actually laid out: the index skips the headers and
		// subtracts the first visible position, so with two headers and no scrolling, app 1 is
		// child 3.
		return (CustomProgress) list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition())
				.findViewById(114);
	}

	/** A tap on the button inside the progress view (the view hands its click listener to it). */
	private static void tap(CustomProgress progress) {
		progress.getChildAt(0).performClick();
	}

	/** Holds the downloads table, so a started download waits before it reads a byte. */
	private static SQLiteDatabase downloadsTable() throws Exception {
		// The database comes from the provider's own private helper, so the transaction taken here
		// holds the same database the download code writes to.
		Field helper = DownloadDataProvider.class.getDeclaredField("mOpenHelper");
		helper.setAccessible(true);
		return ((SQLiteOpenHelper) helper.get(DownloadDataProvider.getInstance(app()))).getWritableDatabase();
	}

	@Test
	public void downloadPauseRestartResumeInstall() throws Exception {
		// The registered root has plenty of free blocks, so the capacity check before a download
		// passes.
		ShadowStatFs.registerStats("/", 1000000, 500000, 500000);
		AppHomeActivity home = AppCentreTest.openAppCentre();
		assertEquals(ProgressStatus.Default, button(home, 0).getStatus());
		// The server's count before the download; the last assertion expects it to be one higher.
		int counted = downloadCount(home);

		SQLiteDatabase table = downloadsTable();
		// While this transaction is open, the download started by the tap cannot progress, which
		// leaves time to pause it below.
		table.beginTransaction();
		tap(button(home, 0));
		// The service is created only after the tap has queued its start intent, as a service
		// started on demand would be.
		ServiceController<DownloadService> first = Robolectric.buildService(DownloadService.class).create();
		deliver(first.get());
		Notification shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(first.get().notifyId);
		assertNotNull("download notification", shown);
		assertEquals("1个软件正在下载", shadowOf(shown).getContentTitle().toString());
		assertEquals("天气", shadowOf(shown).getContentText().toString());

		CustomProgress row = button(home, 0);
		assertEquals(ProgressStatus.Downloading, row.getStatus());
		// A second tap on a downloading row pauses it, and its intent goes to the same service.
		tap(row);
		deliver(first.get());
		// Committing releases the blocked download, which then finds itself paused; the sleep
		// gives background work time to finish before the row is read.
		table.setTransactionSuccessful();
		table.endTransaction();
		Thread.sleep(500);
		AppTestSupport.settle();
		assertEquals(ProgressStatus.Paused, button(home, 0).getStatus());

		// The first service is destroyed and a second one created, to check that the paused record
		// outlives the service.
		first.destroy();
		ServiceController<DownloadService> second = Robolectric.buildService(DownloadService.class).create();
		DownloadManagerImpl manager = DownloadManagerImpl.getInstance(app());
		// The record keeps the status value it was given at the pause.
		assertEquals(193, manager.getDownloadInfoByUrl(WEATHER).getDownloadStatus());
		// Tapping the paused row resumes it through the new service; with the table free, the
		// download runs until its status reads 200.
		tap(button(home, 0));
		deliver(second.get());
		Thread.sleep(500);
		AppTestSupport.settle();
		DownloadInfo done = manager.getDownloadInfoByUrl(WEATHER);
		assertEquals(200, done.getDownloadStatus());
		// The file is saved under the apk folder on external storage and is not empty.
		assertTrue(done.getDestination(), done.getDestination().startsWith(
				android.os.Environment.getExternalStorageDirectory().getPath() + "/qiku_bbs/apk/"));
		assertTrue(new File(done.getDestination()).length() > 0);

		// Advancing the clock after completion lets the app send the install prompt, a VIEW intent
		// with the package-archive type.
		AppTestSupport.advance(2);
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The list row and the detail screen both offer install for the same download.
		assertEquals(ProgressStatus.Install, button(home, 0).getStatus());
		AppCentreTest.row(home, 0).findViewById(117).performClick();
		AppDetailActivity detail = AppTestSupport.next(home);
		assertEquals("the detail screen's button too", ProgressStatus.Install,
				((CustomProgress) detail.findViewById(R.id.ad_customDetailButton)).getStatus());

		// Once the package manager reports the package as installed, the row offers open instead
		// of install.
		PackageInfo weather = new PackageInfo();
		weather.packageName = "com.example.weather";
		weather.versionCode = 21;
		shadowOf(app().getPackageManager()).installPackage(weather);
		assertEquals(ProgressStatus.Open, button(home, 0).getStatus());
		// Reopening the list reads the count from the server again.
		assertEquals("the server counted the download", counted + 1, downloadCount(AppCentreTest.openAppCentre()));
	}

	@Test
	public void twoDownloadsBothEndInTheirRows() throws Exception {
		ShadowStatFs.registerStats("/", 1000000, 500000, 500000);
		AppHomeActivity home = AppCentreTest.openAppCentre();
		// Both rows are tapped before any service exists, so both start intents are queued and a
		// single service receives them.
		tap(shown(home, 0));
		tap(shown(home, 1));
		deliver(Robolectric.buildService(DownloadService.class).create().get());
		Thread.sleep(500);
		AppTestSupport.advance(2);
		// shown reads the rows the list displays, so this checks the laid-out children, not only
		// fresh adapter views.
		assertEquals(ProgressStatus.Install, shown(home, 0).getStatus());
		assertEquals(ProgressStatus.Install, shown(home, 1).getStatus());
	}

	@Test
	public void downloadAfterReopeningEndsInTheInstallPrompt() throws Exception {
		ShadowStatFs.registerStats("/", 1000000, 500000, 500000);
		// The service is created between closing the first list and opening the second; the
		// download started from the second list must still reach the install prompt.
		AppCentreTest.openAppCentre().finish();
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		AppHomeActivity home = AppCentreTest.reopenAppCentre();
		tap(button(home, 1));
		deliver(service);
		Thread.sleep(500);
		AppTestSupport.advance(2);
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertNotNull("install prompt", install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The prompt points at the downloaded notes file.
		assertTrue(install.getData().getPath(), install.getData().getPath().endsWith("com.example.notes.zip"));
	}

	/** The list and detail screens, left while a download runs, let go of the download manager, and the list's ticker ends. */
	@Test
	public void leftScreensLetGoOfTheDownloads() throws Exception {
		ShadowStatFs.registerStats("/", 1000000, 500000, 500000);
		// The screens are built with their own controllers rather than through next, so the test
		// can pause, stop and destroy them.
		AppCentreTest.freshDownloads();
		ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class).setup().get();
		GridView grid = (GridView) service.findViewById(R.id.grid_service);
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		ActivityController<AppHomeActivity> home =
				Robolectric.buildActivity(AppHomeActivity.class, shadowOf(service).getNextStartedActivity()).setup();
		AppTestSupport.settle();
		tap(button(home.get(), 0));
		AppCentreTest.row(home.get(), 0).findViewById(117).performClick();
		// The detail screen for the tapped app is taken through its whole lifecycle at once, after
		// the download tap.
		Robolectric.buildActivity(AppDetailActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().pause().stop().destroy();
		home.pause().stop().destroy();
		// mObservers is the manager's private observer list; both screens must have removed
		// themselves from it.
		Field observers = DownloadManagerImpl.class.getDeclaredField("mObservers");
		observers.setAccessible(true);
		assertEquals(0, ((List<?>) observers.get(DownloadManagerImpl.getInstance(app()))).size());
		// The test sleeps past the ticker's interval, then checks that message 4, which the
		// assertion treats as the ticker, is no longer queued.
		Thread.sleep(1200);
		Field handler = AppHomeActivity.class.getDeclaredField("mHandler");
		handler.setAccessible(true);
		assertTrue("the ticker has stopped", !((Handler) handler.get(home.get())).hasMessages(4));
	}

	/**
	 * Matches the digits after the count label in the first row; fails with the row's text if no
	 * count is shown.
	 */
	private static int downloadCount(AppHomeActivity home) {
		String row = AppTestSupport.texts(AppCentreTest.row(home, 0));
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("下载次数: (\\d+)").matcher(row);
		assertTrue(row, m.find());
		return Integer.parseInt(m.group(1));
	}

	@Test
	public void installedPackagesDecideOpenOrUpdate() {
		ShadowStatFs.registerStats("/", 1000000, 500000, 500000);
		AppHomeActivity home = AppCentreTest.openAppCentre();
		PackageInfo notes = new PackageInfo();
		notes.packageName = "com.example.notes";
		notes.versionCode = 12;
		shadowOf(app().getPackageManager()).installPackage(notes);
		assertEquals("an older version installed", ProgressStatus.Update, button(home, 1).getStatus());
		notes.versionCode = 13;
		shadowOf(app().getPackageManager()).installPackage(notes);
		assertEquals(ProgressStatus.Open, button(home, 1).getStatus());
	}

	@Test
	public void tooLittleSpaceStartsNoDownload() {
		// Only 100 free blocks on the root fail the capacity check, so the tap shows the capacity
		// toast, queues no service and leaves the row at default.
		ShadowStatFs.registerStats("/", 1000, 100, 100);
		AppHomeActivity home = AppCentreTest.openAppCentre();
		tap(button(home, 0));
		assertEquals(app().getString(com.dalrira.bbs.R.string.disk_capacity_to_up),
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(app()).getNextStartedService());
		assertEquals(ProgressStatus.Default, button(home, 0).getStatus());
	}

	@Test
	public void cancelledDownloadLeavesNoRecord() throws Exception {
		ShadowStatFs.registerStats("/", 1000000, 500000, 500000);
		AppHomeActivity home = AppCentreTest.openAppCentre();
		SQLiteDatabase table = downloadsTable();
		// The open transaction holds the download before it writes, so the cancel arrives before
		// any data.
		table.beginTransaction();
		tap(button(home, 1));
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		deliver(service);
		DownloadManagerImpl manager = DownloadManagerImpl.getInstance(app());
		// The cancel goes through the manager by the record's id, and the intent it queues is
		// delivered like the taps.
		manager.cancelDownload(manager.getDownloadInfoByUrl("http://adv.vendor.example/apk/com.example.notes.apk").getID());
		deliver(service);
		table.setTransactionSuccessful();
		table.endTransaction();
		Thread.sleep(500);
		AppTestSupport.advance(3);
		// Once the table is released and time has advanced, no download record remains and the row
		// is back to default.
		assertEquals(0, manager.getAllDownloads().size());
		assertEquals(ProgressStatus.Default, button(home, 1).getStatus());
	}
}
