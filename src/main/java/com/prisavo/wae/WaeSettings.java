package com.prisavo.wae;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Engine-wide settings, one instance for the process.
 */
public class WaeSettings {

	/** what BACK does once popups and videos are handled (see WaeActivity.onBackPressed) */
	public enum BackAction {
		DO_NOTHING, RETAIN_SOLE_WEBVIEW, EXIT, SKIP, EXIT_LAST, CONFIRM
	}

	/** what WaeActivity.onDestroy releases: CLEARALL ends the process */
	public enum ResReleaseAction {
		NONE, CLEARALL
	}

	private static final String PAGEINIT_KEY = "_encoded_pageinit";
	private static final String PAGEINIT_RESOURCE = "pageinit.js";

	private static WaeSettings settings = null;

	/**
	 * Companion scripts by js object name ("" when a class has none), and under PAGEINIT_KEY the
	 * page-init script, already encoded with encodeURIComponent. Written from the bridge thread.
	 */
	public Map<String, String> preloadScripts = new ConcurrentHashMap<String, String>();
	/** js object permissions by URL prefix; "default" is for any other page */
	public Map<String, String> permissions = new HashMap<String, String>();
	public long maxCacheSize = 8 * 1024 * 1024;
	public boolean loadJsOnLoading = false;
	public boolean btnEnterToOK = true;
	public boolean btnDelToBack = true;
	public boolean needPlayKeySound = true;
	public boolean isDialogAllowCancel = true;
	public BackAction backAction = BackAction.CONFIRM;
	public ResReleaseAction resReleaseAction = ResReleaseAction.NONE;

	private WaeSettings() {
		permissions.put("default", "*,");
		preloadScripts.put(PAGEINIT_KEY, encodeURIComponent(readResource(PAGEINIT_RESOURCE)));
	}

	public static synchronized WaeSettings s() {
		if (settings == null) {
			settings = new WaeSettings();
		}
		return settings;
	}

	/** null keeps the WebView's own user agent */
	public String getWebViewUserAgent() {
		return null;
	}

	/**
	 * Like JavaScript's encodeURIComponent (UTF-8, %XX), but it also encodes ' so that the result
	 * can sit inside a '...' literal.
	 */
	public static String encodeURIComponent(String s) {
		final String keep = "-_.!~*()";
		byte[] bytes;
		try {
			bytes = s.getBytes("UTF-8");
		} catch (IOException e) {
			bytes = s.getBytes();
		}
		StringBuilder sb = new StringBuilder(bytes.length * 3);
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
					|| keep.indexOf(b) >= 0) {
				sb.append((char) b);
			} else {
				sb.append('%');
				sb.append(Character.toUpperCase(Character.forDigit(b >> 4, 16)));
				sb.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
			}
		}
		return sb.toString();
	}

	/** a text resource beside this class, "" when it is missing */
	private static String readResource(String name) {
		InputStream in = WaeSettings.class.getResourceAsStream(name);
		if (in == null) {
			Log.w("wae", "resource " + name + " isn't exist!");
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
