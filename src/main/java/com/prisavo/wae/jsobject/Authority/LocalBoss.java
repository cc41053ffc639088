/*
 * Exposes read-only lookups against one content provider to the page's script bridge. Each getter
 * queries a fixed URI under a single authority through the activity's ContentResolver and returns
 * the first column of the first row as a string. The permission lookup packs its two keys into a
 * JSON object, URL-encodes that text and passes it as the selection argument. Every cursor is
 * closed in a finally block, so it is released on each return path, including returns from inside
 * the try.
 */
package com.prisavo.wae.jsobject.Authority;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.prisavo.wae.WaePersistentJsObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalBoss extends WaePersistentJsObject {
	@Override
	protected void init() {

	}

	/**
	 * Returns "" both when the provider cannot be reached (null cursor) and when it yields no
	 * rows, so callers cannot tell those two cases apart.
	 */
	public String getLocalBossLists() {
		ContentResolver resover = view.activity.getContentResolver();
		Cursor cursor = resover.query(Uri.parse("content://com.talmefen.db.localboss.providers/"), null, null, null, null);
		if (cursor == null) {
			return "";
		} else {
			try {
				if (cursor.moveToNext()) {
					return cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
			return "";
		}
	}

	/**
	 * Unlike the sibling getters, a null cursor here yields the four-letter string "null", while
	 * an empty cursor still yields "".
	 */
	public String getLocalBossServerLists() {
		ContentResolver resover = view.activity.getContentResolver();
		Cursor cursor = resover
				.query(Uri.parse("content://com.talmefen.db.localboss.providers/serverlist"), null, null, null, null);
		if (cursor == null) {
			return "null";
		} else {
			try {
				if (cursor.moveToNext()) {
					return cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
			return "";
		}
	}

	/**
	 * Same single-value lookup as the others, against the deviceid path; macid below follows the
	 * identical pattern.
	 */
	public String getLocalBossDeviceId() {
		ContentResolver resover = view.activity.getContentResolver();
		Cursor cursor = resover.query(Uri.parse("content://com.talmefen.db.localboss.providers/deviceid"), null, null, null, null);
		if (cursor == null) {
			return "";
		} else {
			try {
				if (cursor.moveToNext()) {
					return cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
			return "";
		}
	}

	public String getLocalBossMacId() {
		ContentResolver resover = view.activity.getContentResolver();
		Cursor cursor = resover.query(Uri.parse("content://com.talmefen.db.localboss.providers/macid"), null, null, null, null);
		if (cursor == null) {
			return "";
		} else {
			try {
				if (cursor.moveToNext()) {
					return cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
			return "";
		}
	}

	/**
	 * Sends a JSON object holding PERMISSON_KEY and SERVER_KEY, URL-encoded as UTF-8, as the
	 * selection string. Returns "" when the provider is absent, and "-3" when no row comes back or
	 * when building or encoding the JSON throws.
	 */
	public String getLocalBossPermisson(String permissonkey, String serverKey) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("PERMISSON_KEY", permissonkey);
			obj.put("SERVER_KEY", serverKey);
			String temp = URLEncoder.encode(obj.toString(), "UTF-8");
			ContentResolver resover = view.activity.getContentResolver();
			Cursor cursor = resover.query(Uri.parse("content://com.talmefen.db.localboss.providers/permission"), null, temp, null, null);
			if (cursor == null) {
				return "";
			} else {
				try {
					if (cursor.moveToNext()) {
						return cursor.getString(0);
					}
					return "-3";
				} finally {
					cursor.close();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "-3";
	}
}
