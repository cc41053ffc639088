/*
 * Handles chrome events of WaeWebView pages. Progress goes to the view's loading bar and, when the
 * view can be monitored, goes as ProgressChanged to each view in its beMonitoredList. Alert,
 * confirm and prompt become WaeDialog dialogs, and closing the dialog settles the pending result.
 * onCloseWindow brings the next view forward, and it is the only handler that uses the stored
 * view; the others use the WebView they receive.
 */
package com.prisavo.wae;

import android.content.Context;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome events of one WaeWebView: load progress (loading bar, ProgressChanged to the views that
 * monitor it), the page's alert/confirm/prompt as WaeDialog dialogs, and window close.
 */
public class WaeWebChromeClient extends WebChromeClient {
	private WaeWebView view;

	public WaeWebChromeClient(WaeWebView view) {
		this.view = view;
	}

	public void destroy() {
		// Afterwards onCloseWindow finds no activity and does nothing.
		view = null;
	}

	@Override
	public void onProgressChanged(WebView webView, int newProgress) {
		super.onProgressChanged(webView, newProgress);
		if (!(webView instanceof WaeWebView)) {
			return;
		}
		WaeWebView myview = (WaeWebView) webView;
		myview.loadingProgress = newProgress;
		if (myview.loadingBar != null) {
			myview.loadingBar.setProgress(newProgress);
			// The bar shows for any value below 100 and hides at 100, so a new load starting low
			// shows it again.
			myview.loadingBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
		}
		if (myview.isCanbeMonitored()) {
			if (myview.beMonitoredList != null && !myview.beMonitoredList.isEmpty()) {
				for (WaeWebView monitoringWaewView : myview.beMonitoredList) {
					monitoringWaewView.broadcastStatus(WaeWebView.WebViewStatus.ProgressChanged,
							String.valueOf(newProgress));
				}
			}
		}
	}

	@Override
	public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
		Context context = dialogContext(webView);
		if (context == null) {
			// Returning false hands the alert back to the WebView when it is not a WaeWebView or
			// has no activity to host a dialog.
			return false;
		}
		WaeDialog.alert(context, null, message, new WaeDialog.OnCloseListener() {
			public void onClose(Context cxt, String selected) {
				result.confirm();
			}
		});
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView webView, String url, String message, final JsResult result) {
		Context context = dialogContext(webView);
		if (context == null) {
			return false;
		}
		WaeDialog.confirm(context, null, message, new WaeDialog.OnCloseListener() {
			public void onClose(Context cxt, String selected) {
				// Only a selection matching the platform's OK label, ignoring case, confirms; any
				// other text or null cancels.
				if (cxt.getString(android.R.string.ok).equalsIgnoreCase(selected)) {
					result.confirm();
				} else {
					result.cancel();
				}
			}
		});
		return true;
	}

	@Override
	public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue,
			final JsPromptResult result) {
		Context context = dialogContext(webView);
		if (context == null) {
			return false;
		}
		WaeDialog.prompt(context, null, message, defaultValue, new WaeDialog.OnCloseListener() {
			public void onClose(Context cxt, String text) {
				// Null cancels; any other text, the empty string included, is passed back to the
				// page.
				if (text != null) {
					result.confirm(text);
				} else {
					result.cancel();
				}
			}
		});
		return true;
	}

	/**
	 * The window's view is removed and destroyed by the caller (WaeActivity.onBackPressed); here
	 * the next view of the activity comes to the front.
	 */
	@Override
	public void onCloseWindow(WebView window) {
		super.onCloseWindow(window);
		WaeActivity activity = view == null ? null : view.activity;
		if (activity != null) {
			int index = activity.views.indexOf(window);
			// With views A, B, C, closing B shows C; closing C, or a window not in the list,
			// changes nothing.
			if (index >= 0 && index + 1 < activity.views.size()) {
				activity.showView(activity.views.get(index + 1));
			}
		}
	}

	/** the activity of the view, which dialogs need */
	private Context dialogContext(WebView webView) {
		if (webView instanceof WaeWebView && ((WaeWebView) webView).activity != null) {
			return ((WaeWebView) webView).activity;
		}
		return null;
	}
}
