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
 * The view takes the frame its layout gives it and shows its background colour, and the page's
 * scale is the initial scale the app set, else the screen's density.
 */
@Implements(WebView.class)
public class WebViewEngine extends ShadowWebView {
	@RealObject
	WebView real;
	public final List<String> scripts = new ArrayList<String>();
	/** the page URLs loaded, for the launcher's report */
	public final List<String> pages = new ArrayList<String>();

	@Implementation
	@Override
	protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		if (url.startsWith("javascript:")) {
			synchronized (scripts) {
				scripts.add(url);
			}
			return;
		}
		open(url);
	}

	/** the engine navigates: a page URL the app loads, or a link the client let through */
	public void open(String url) {
		synchronized (scripts) {
			pages.add(url);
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

	int initialScale = 0;

	@Implementation
	protected void setInitialScale(int scaleInPercent) {
		initialScale = scaleInPercent;
	}

	@Implementation
	protected float getScale() {
		return initialScale > 0 ? initialScale / 100f : real.getResources().getDisplayMetrics().density;
	}

	@Implementation
	protected boolean setFrame(int left, int top, int right, int bottom) {
		return Shadow.directlyOn(real, View.class, "setFrame", ClassParameter.from(int.class, left),
				ClassParameter.from(int.class, top), ClassParameter.from(int.class, right), ClassParameter.from(int.class, bottom));
	}

	@Implementation
	@Override
	protected void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		Shadow.directlyOn(real, View.class, "setBackgroundColor", ClassParameter.from(int.class, color));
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
		return take(scripts);
	}

	/** The page URLs loaded so far, and forgets them. */
	public List<String> takePages() {
		return take(pages);
	}

	private List<String> take(List<String> list) {
		synchronized (scripts) {
			List<String> taken = new ArrayList<String>(list);
			list.clear();
			return taken;
		}
	}
}
