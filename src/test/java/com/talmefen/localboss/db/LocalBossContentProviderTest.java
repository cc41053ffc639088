package com.talmefen.localboss.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.prisavo.db.domain.DataParams;
import com.prisavo.db.server.DataParamsServiceBean;
import com.prisavo.wae.Host;
import com.talmefen.localboss.utils.PreferencesManager;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalBossContentProviderTest {
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns null for a null cursor, "<empty>" for a cursor without rows, and otherwise column 0
	 * of the first row; the cursor is closed in finally either way.
	 */
	String query(String path, String selection) {
		Cursor c = app.getContentResolver().query(Uri.parse("content://com.talmefen.db.localboss.providers/" + path),
				null, selection, null, null);
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? c.getString(0) : "<empty>";
		} finally {
			c.close();
		}
	}

	/** the permission check as a page or another app asks it */
	String check(String key) throws Exception {
		// The selection is a URL-encoded JSON object whose key names are spelled as they stand,
		// with server key s1.
		return query("permission", URLEncoder.encode("{\"PERMISSON_KEY\":\"" + key + "\",\"SERVER_KEY\":\"s1\"}", "UTF-8"));
	}

	@Test
	public void answersFromWhatTheServiceSaved() throws Exception {
		Host.start();
		// Waits up to 10 s for the service to store PORTAL_PERMISSIONS before querying.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return PreferencesManager.getString(app, "PORTAL_PERMISSIONS", null) != null;
			}
		}, 10000);
		String id = PreferencesManager.getString(app, "TVATABOSSMACPREFERENCE", null);
		assertEquals(id, query("deviceid", null));
		assertEquals(id, query("macid", null));
		// Lists that were never set come back as the string "null", not as a null cursor.
		assertEquals("null", query("permissions", null));
		assertEquals("null", query("serverlist", null));
		assertEquals("null", query("portallist", null));
		assertEquals("-2", check("vod_movie"));
		assertEquals("1", check("Talmefen_live"));
	}

	@Test
	public void permissionCheckGrantsAKeyAndTheKeysBelowIt() throws Exception {
		// With no permissions stored, the provider gives a null cursor, so check returns null.
		assertNull(check("vod"));
		new DataParamsServiceBean(app).save(new DataParams("COLUMN_PERMISSIONS", "vod, live_cctv"));
		assertEquals("1", check("vod"));
		assertEquals("1", check(" live_cctv "));
		// Against "vod, live_cctv" a key is granted when, trimmed and case-blind, it equals a
		// granted key or extends one with "_": "Live_CCTV_hd_1" passes, while "live" is shorter,
		// "ive_cctv" and "live_cctx_hd" match no granted key, and "vo" is only a prefix of "vod",
		// so all four get "-2".
		assertEquals("1", check("Live_CCTV_hd_1"));
		assertEquals("-2", check("live"));
		assertEquals("-2", check("ive_cctv"));
		assertEquals("-2", check("live_cctx_hd"));
		assertEquals("-2", check("vo"));
	}
}
