package com.prisavo.wae;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test host: plays the WebView engine that Robolectric does not have. A page URL enters the view's
 * history and gets onPageStarted, onProgressChanged and onPageFinished (onReceivedError first for a
 * missing file://), as a device's engine calls them; a javascript: URL is the page's side of the
 * bridge: it is recorded in {@link #scripts} and leaves the page where it is. A key goes through the
 * view's own key handling (its OnKeyListener, then onKeyDown/onKeyUp), as the engine hands it back.
 */
@Implements(WebView.class)
public class WebViewEngine extends ShadowWebView {
	@RealObject
	WebView real;
	public final List<String> scripts = new ArrayList<String>();

	@Implementation
	@Override
	protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		if (url.startsWith("javascript:")) {
			synchronized (scripts) {
				scripts.add(url);
			}
			return;
		}
		pushEntryToHistory(url);
		load(url);
	}

	@Implementation
	@Override
	protected void goBack() {
		String before = getUrl();
		super.goBack();
		if (!getUrl().equals(before)) {
			load(getUrl());
		}
	}

	@Implementation
	protected boolean dispatchKeyEvent(KeyEvent event) {
		return Shadow.directlyOn(real, View.class, "dispatchKeyEvent", ClassParameter.from(KeyEvent.class, event));
	}

	/** Runs the client callbacks of one page load on the main looper. */
	void load(final String url) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				WebViewClient client = getWebViewClient();
				WebChromeClient chrome = getWebChromeClient();
				if (client == null) {
					return;
				}
				client.onPageStarted(real, url, null);
				if (url.startsWith("file://") && !new File(url.substring(7).split("[?#]")[0]).exists()) {
					client.onReceivedError(real, WebViewClient.ERROR_FILE_NOT_FOUND, "file not found", url);
				}
				if (chrome != null) {
					chrome.onProgressChanged(real, 100);
				}
				client.onPageFinished(real, url);
			}
		});
	}

	/** The javascript: URLs loaded so far, and forgets them. */
	public List<String> takeScripts() {
		synchronized (scripts) {
			List<String> taken = new ArrayList<String>(scripts);
			scripts.clear();
			return taken;
		}
	}
}
