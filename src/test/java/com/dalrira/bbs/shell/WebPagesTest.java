/*
 * Covers the app's web-based screens: the about and service entries in settings, the service
 * grid's web page with its JavaScript interface, the version notes opened for a task thread, the
 * splash page's way back to the main screen, and how the web page handles a missing address and
 * links that leave its site. Screens are either reached by clicks, with AppTestSupport.next
 * returning the activity that was started, or built directly from an intent by Robolectric. Web
 * loading is checked through the WebView shadow's last loaded URL, its registered JavaScript
 * interface and started intents, not by rendering pages.
 */
package com.dalrira.bbs.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.dalrira.bbs.AppTestSupport;
import com.dalrira.bbs.R;
import com.dalrira.bbs.activity.AboutUsActivity;
import com.dalrira.bbs.activity.AppHomeActivity;
import com.dalrira.bbs.activity.LoadUrlActivity;
import com.dalrira.bbs.activity.MainActivity;
import com.dalrira.bbs.activity.ServiceActivity;
import com.dalrira.bbs.activity.UserSetActivity;
import com.dalrira.bbs.activity.VersionIntroActivity;
import com.dalrira.bbs.activity.WebViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The service grid's web pages with their JavaScript bridge, about, version notes, the splash's web page. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	@BeforeClass
	public static void server() {
		AppTestSupport.startServer();
	}

	@Test
	public void serviceGridOpensWebPageWithBridge() {
		MainActivity main = AppTestSupport.launchMain();
		main.findViewById(R.id.menu_set_layout).performClick();
		UserSetActivity set = AppTestSupport.next(main);
		// About is opened first. The settings activity stays usable, so the service entry is
		// tapped on it next.
		set.findViewById(R.id.userset_about).performClick();
		AboutUsActivity about = AppTestSupport.next(set);
		assertTrue(AppTestSupport.texts(about.getWindow().getDecorView()).contains("关于"));

		set.findViewById(R.id.uerset_service).performClick();
		ServiceActivity service = AppTestSupport.next(set);
		GridView grid = (GridView) service.findViewById(R.id.grid_service);
		shadowOf(grid).populateItems();
		assertEquals("官方商城\n服务网点\n应用推荐\n微店\n", AppTestSupport.texts(grid));
		// Item 2 starts AppHomeActivity directly. Only the started intent's class is checked; that
		// activity is never built.
		shadowOf(grid).performItemClick(2);
		assertEquals(AppHomeActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());

		// Item 1 is a web entry. It opens LoadUrlActivity with the item's title and the vendor
		// page address.
		shadowOf(grid).performItemClick(1);
		LoadUrlActivity page = AppTestSupport.next(service);
		assertEquals("服务网点", ((TextView) page.findViewById(R.id.index_title)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.loadReplyUrl);
		assertEquals("http://www.vendor.example/about/m_serviceshop.html", shadowOf(web).getLastLoadedUrl());
		// The page registers itself as the JavaScript interface under the name "android", so
		// scripts in the page call its public methods, such as getLoginJS.
		assertSame(page, shadowOf(web).getJavascriptInterface("android"));
		// getLoginJS answers "0" while logged out and "1" after a login on the same open page, so
		// it reflects the current login state on each call.
		assertEquals("0", page.getLoginJS());
		ShellSupport.login(page);
		assertEquals("1", page.getLoginJS());
		// startUserInfoJs is a bridge call. It starts a screen whose "uid" extra must equal the
		// uid the login saved in "myinfo".
		page.startUserInfoJs();
		Intent edit = shadowOf(page).getNextStartedActivity();
		assertEquals(main.getSharedPreferences("myinfo", 0).getString("uid", "?"), edit.getStringExtra("uid"));
	}

	@Test
	public void versionNotesOfATaskThread() {
		Intent intent = new Intent(AppTestSupport.context(), VersionIntroActivity.class)
				.putExtra("tid", "106").putExtra("taskname", "看更新说明");
		// Built straight from an intent with thread 106 and a task name. After settling, the data
		// area must be visible and show both the task name passed in and the thread's text.
		VersionIntroActivity notes = Robolectric.buildActivity(VersionIntroActivity.class, intent).setup().get();
		AppTestSupport.settle();
		assertEquals("系统更新说明", ((TextView) notes.findViewById(R.id.codetitle)).getText().toString());
		assertEquals(View.VISIBLE, notes.findViewById(R.id.dataUI).getVisibility());
		String shown = AppTestSupport.texts(notes.getWindow().getDecorView());
		assertTrue(shown, shown.contains("看更新说明"));
		assertTrue(shown, shown.contains("本次更新优化了系统流畅度"));
	}

	@Test
	public void splashWebPageReturnsHome() {
		// The "Activities" flag marks the page as opened from the splash. Going back then finishes
		// it and also starts MainActivity.
		Intent intent = new Intent(AppTestSupport.context(), WebViewActivity.class).putExtra("Activities", true)
				.putExtra("urladdress", "http://bbs.forum.example/forum.php?mod=viewthread&tid=101");
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.loadReplyUrl);
		assertEquals("http://bbs.forum.example/forum.php?mod=viewthread&tid=101", shadowOf(web).getLastLoadedUrl());
		page.findViewById(R.id.index_goback).performClick();
		assertTrue(page.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	/** A web page opened without an address closes and can be left; a link to another site goes to the browser. */
	@Test
	public void webPageWithoutAddressClosesAndLinksToOtherSitesOpenInTheBrowser() {
		// Only onCreate is run. Without a "url" extra the page finishes itself during creation,
		// and destroy then tears the controller's activity down.
		org.robolectric.android.controller.ActivityController<LoadUrlActivity> none = Robolectric.buildActivity(
				LoadUrlActivity.class, new Intent(AppTestSupport.context(), LoadUrlActivity.class)).create();
		assertTrue(none.get().isFinishing());
		none.destroy();

		Intent open = new Intent(AppTestSupport.context(), LoadUrlActivity.class).putExtra("title", "服务网点")
				.putExtra("url", "http://www.vendor.example/about/m_serviceshop.html");
		LoadUrlActivity page = Robolectric.buildActivity(LoadUrlActivity.class, open).setup().get();
		WebView web = (WebView) page.findViewById(R.id.loadReplyUrl);
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		// A link on the same site is loaded in the web view itself; the return value is not
		// checked for this case.
		client.shouldOverrideUrlLoading(web, "http://www.vendor.example/about/shops.html");
		assertEquals("http://www.vendor.example/about/shops.html", shadowOf(web).getLastLoadedUrl());
		// A link to another host is consumed (returns true). The web view stays on its last page,
		// and an ACTION_VIEW intent for the link is started instead.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://outside.example/page.html"));
		assertEquals("http://www.vendor.example/about/shops.html", shadowOf(web).getLastLoadedUrl());
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://outside.example/page.html", browser.getDataString());

		// A link for another app goes to the system, not into the web view.
		assertTrue(client.shouldOverrideUrlLoading(web, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
		// The intent: URI is parsed into an intent for the package it names. Its data is rebuilt
		// from the URI's scheme and path, and the web view does not load it.
		Intent app = shadowOf(page).getNextStartedActivity();
		assertEquals("com.example.scanner", app.getPackage());
		assertEquals("zxing://scan/", app.getDataString());
		assertEquals("http://www.vendor.example/about/shops.html", shadowOf(web).getLastLoadedUrl());
	}
}
