/*
 * Checks how WaeWebViewClient handles URLs and page events on a WaeWebView. Dial, map, mail, video
 * and audio links start an activity, while other links load in place. A tva link fetches a
 * versioned package or loads the one already kept, and updates it in the background. A new page
 * drops page-scoped objects but replays scripts saved through the script loader, and a failed load
 * turns white and lets BACK leave. TVA names a package config, with the page to open after the #.
 */
package com.prisavo.wae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.File;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WaeWebViewClientTest {
	static final String PAGE = WaeActivityTest.PAGE;
	static final String TVA = "tva://www.vendor-site.example/wae/release/wae_supervod3/ZIP_CONFIG.xml#index.html";

	WaeActivity activity;
	WaeWebView view;
	WaeWebViewClient client;

	@Before
	public void open() {
		activity = Robolectric.buildActivity(WaeActivity.class).setup().get();
		LinearLayout layout = new LinearLayout(activity);
		activity.setContentView(layout);
		view = activity.startWebView(layout, PAGE);
		client = view.waeWebViewClient;
		Host.idle(100);
	}

	@Test
	public void linksOpenTheMatchingActivityAndOthersStayInThePage() {
		Application app = RuntimeEnvironment.getApplication();
		String[][] links = { { "tel:123456", Intent.ACTION_DIAL, null }, { "geo:0,0?q=tv", Intent.ACTION_VIEW, null },
				{ "mailto:a@b.example", Intent.ACTION_VIEW, null },
				{ "http://h.example/clip.3gp", Intent.ACTION_VIEW, "video/*" },
				{ "http://h.example/song.mp3", Intent.ACTION_VIEW, "audio/*" } };
		// Each link must be consumed and must start one activity with the expected action, data
		// and MIME type; links that are not media keep a null type.
		for (String[] link : links) {
			assertTrue(link[0], client.shouldOverrideUrlLoading(view, link[0]));
			Intent intent = shadowOf(app).getNextStartedActivity();
			assertEquals(link[0], link[1], intent.getAction());
			assertEquals(link[0], intent.getDataString());
			assertEquals(link[2], intent.getType());
		}
		// An ordinary http link is not overridden, is kept in savedUrl, and starts no activity.
		assertFalse(client.shouldOverrideUrlLoading(view, "http://h.example/next.html"));
		assertEquals("http://h.example/next.html", view.savedUrl);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void tvaLinkFetchesThePackageOrLoadsTheKeptOneAndUpdatesItInTheBackground() throws Exception {
		Host.startServer();
		// nothing kept yet: fetched in the foreground, then loaded
		assertTrue(client.shouldOverrideUrlLoading(view, TVA));
		// A progress dialog with this title is shown while the package is fetched in the
		// foreground.
		assertEquals("数据同步", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		// Waits up to 10 s for the view to reach the unpacked 1.0.0 index page.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return view.getUrl().endsWith("/1.0.0/index.html");
			}
		}, 10000);

		// an older version kept: loaded at once, the new one fetched behind it
		File root = new File(view.getUrl().substring(7)).getParentFile().getParentFile();
		// Renaming the fetched copy and rewriting the version file make it look as if an older
		// package is kept.
		assertTrue(new File(root, "1.0.0").renameTo(new File(root, "0.9.0")));
		final File version = new File(root, "version");
		FileUtils.write(version, "0.9.0");
		client.shouldOverrideUrlLoading(view, TVA);
		// The kept 0.9.0 page is loaded at once, without waiting for the fetch.
		assertTrue(view.getUrl(), view.getUrl().endsWith("/0.9.0/index.html"));
		Host.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return FileUtils.readFileToString(version).equals("1.0.0");
			}
		}, 10000);
		// The background update writes 1.0.0 beside the old copy but leaves the current page on
		// 0.9.0.
		assertTrue(new File(root, "1.0.0/index.html").isFile());
		assertTrue(view.getUrl().endsWith("/0.9.0/index.html"));
	}

	@Test
	public void newPageDropsThePageObjectsAndTellsThePersistentOnes() {
		int pageObject = Host.create(view, "PageHandler");
		int loader = Host.create(view, "WAE.ScriptLoader");
		// The saved script is expected back on the next page, URL-encoded inside an eval that
		// setTimeout schedules.
		Host.call(view, loader, "save", "page.ready = 1");
		view.loadUrl(PAGE + "?next");
		Host.idle(100);
		// PageHandler belongs to the page and leaves objectPool, while the ScriptLoader stays.
		assertFalse(view.jsObjectHelper.objectPool.containsKey(pageObject));
		assertTrue(view.jsObjectHelper.objectPool.containsKey(loader));
		assertTrue(Host.scripts(view).contains("javascript:setTimeout(function(){eval(decodeURIComponent('"
				+ WaeSettings.encodeURIComponent("page.ready = 1") + "'));},1);"));
	}

	@Test
	public void failedLoadTurnsWhiteAndBackThenLeaves() {
		WaeSettings.s().backAction = WaeSettings.BackAction.EXIT_LAST;
		view.loadUrl("file:///nowhere/missing.html");
		Host.idle(100);
		// WebViewEngine is the view's shadow here, and it is read for the background colour.
		assertEquals(Color.WHITE, Shadow.<WebViewEngine> extract(view).getBackgroundColor());
		assertEquals(WebViewClient.ERROR_FILE_NOT_FOUND, view.erroCode);

		// a good page stays behind it, but BACK leaves
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertEquals("file:///nowhere/missing.html", view.getUrl());
	}
}
