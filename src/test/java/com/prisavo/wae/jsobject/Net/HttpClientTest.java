/*
 * Tests Net.HttpClient against the local test server and local files. Synchronous gets return the
 * body or "Response Code is N"; asynchronous gets report through a complete event or a named page
 * callback. The third test covers file and asset URLs and two caches: an app cache switched on by
 * setReturnCacheData, and a global cache in the property store keyed by the URL-encoded address.
 * Both caches answer the stored body at once and refresh it afterwards.
 */
package com.prisavo.wae.jsobject.Net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.prisavo.tools.data.PropertyContentProviderUtil;
import com.prisavo.view.ProgressView;
import com.prisavo.wae.Host;
import com.prisavo.wae.WaeWebView;
import com.prisavo.wae.jsobject.WAE.MessageManager;

import java.io.File;
import java.net.URLEncoder;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
	/**
	 * URL and SERVED name the same document: the first is fetched, the second is read from disk to
	 * compare the body.
	 */
	static final String URL = "http://127.0.0.1:8090/wae/release/wae_supervod3/ZIP_CONFIG.xml";
	static final File SERVED = new File("stubs/portal/wae/release/wae_supervod3/ZIP_CONFIG.xml");

	@Test
	public void syncGetHeadersAndThePageUrl() throws Exception {
		WaeWebView view = Host.startPage();
		int id = Host.create(view, "Net.HttpClient");
		assertEquals(FileUtils.readFileToString(SERVED, "UTF-8"), Host.call(view, id, "getWithSync", URL));
		// HttpClient's progress overlay is attached during the blocking get and left invisible
		// after it.
		View overlay = ProgressView.getProgressView(view.activity, HttpClient.class);
		assertNotNull(overlay.getParent()); // shown while the GET blocked, hidden after
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		// a non-200 answer returns this text with the status code instead of a body.
		assertEquals("Response Code is 404", Host.call(view, id, "getWithSync", "http://127.0.0.1:8090/no.xml"));
		JSONObject headers = new JSONObject(Host.call(view, id, "getResponseHeaders", URL));
		// the header name keeps the server's "Content-length" case, and its value is the file's
		// size in bytes.
		assertEquals(String.valueOf(SERVED.length()), headers.getString("Content-length"));
		Host.scripts(view);
		// getCurrentPageUrl answers through a page event, not through its return value.
		Host.call(view, id, "getCurrentPageUrl");
		Host.idle(100);
		assertEquals("[" + id + " GetCurrentPageUrl " + MessageManager.toJson(new Object[] { view.getUrl() }) + "]",
				Host.events(view).toString());
	}

	@Test
	public void asyncGetAndCallbackDeliverTheBody() throws Exception {
		WaeWebView view = Host.startPage();
		Host.scripts(view);
		int id = Host.create(view, "Net.HttpClient");
		String body = FileUtils.readFileToString(SERVED, "UTF-8");
		Host.call(view, id, "getWithAsync", URL);
		Host.idle(500);
		// the complete event carries the URL, the status 200 and the body.
		assertEquals("[" + id + " complete " + MessageManager.toJson(new Object[] { URL, 200, body }) + "]", Host.events(view).toString());
		Host.call(view, id, "getDataAsyncByCallBack", URL, "onData");
		Host.idle(500);
		// the callback runs as a javascript: URL, calling onData after 1 ms with an object whose
		// arguments field holds the body.
		assertEquals("[javascript:setTimeout(function(){onData({ arguments : " + MessageManager.toJson(new Object[] { body }) + " })},1);]",
				Host.scripts(view).toString());
	}

	@Test
	public void localFilesAssetsAndTheTwoCaches() throws Exception {
		WaeWebView view = Host.startPage();
		int id = Host.create(view, "Net.HttpClient");
		Host.scripts(view);
		// both sides decode the PNG as UTF-8 text the same way, so an asset URL must return the
		// raw asset.
		assertEquals(IOUtils.toString(view.activity.getAssets().open("animation/placeholder.png"), "UTF-8"),
				Host.call(view, id, "getWithSync", "file:///android_asset/animation/placeholder.png"));
		File file = new File(view.activity.getFilesDir(), "page.txt");
		String url = "file://" + file;
		FileUtils.write(file, "one", "UTF-8");
		assertEquals("one", Host.call(view, id, "getWithSync", url));
		Host.call(view, id, "getWithAsync", url); // only the async read tells the page, with 200
		Host.idle(300);
		assertEquals("[" + id + " complete " + MessageManager.toJson(new Object[] { url, 200, "one" }) + "]", Host.events(view).toString());
		// app cache: the last answer at once, refreshed behind it
		FileUtils.write(file, "two", "UTF-8");
		// from here getWithSync answers the last stored "one" although the file now holds "two",
		// and getCacheData shows "two" after the refresh.
		Host.call(view, id, "setReturnCacheData", "true");
		assertEquals("one", Host.call(view, id, "getWithSync", url));
		Host.idle(300);
		assertEquals("two", Host.call(view, id, "getCacheData", url));
		// global cache (the property store): read once, then kept and refreshed behind
		assertEquals("two", Host.call(view, id, "getWithSyncByGlobalCache", url));
		FileUtils.write(file, "three", "UTF-8");
		assertEquals("two", Host.call(view, id, "getWithSyncByGlobalCache", url));
		Host.idle(300);
		assertEquals("three", Host.call(view, id, "getWithSyncByGlobalCache", url));
		// a refused GET is neither kept nor put in place of a kept answer
		String missing = "http://127.0.0.1:8090/no.xml";
		// a 404 is not stored under the encoded key; a value put there directly is returned, and
		// the failing refresh leaves "kept" in place.
		assertEquals("Response Code is 404", Host.call(view, id, "getWithSyncByGlobalCache", missing));
		PropertyContentProviderUtil store = PropertyContentProviderUtil.getPropertyContentProviderUtil(view.activity);
		assertNull(store.getString(URLEncoder.encode(missing, "UTF-8")));
		store.putString(URLEncoder.encode(missing, "UTF-8"), "kept");
		assertEquals("kept", Host.call(view, id, "getWithSyncByGlobalCache", missing));
		Host.idle(300);
		assertEquals("kept", Host.call(view, id, "getWithSyncByGlobalCache", missing));
	}
}
