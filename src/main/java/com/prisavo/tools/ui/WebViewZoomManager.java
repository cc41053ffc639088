package com.prisavo.tools.ui;

import android.webkit.WebView;

public class WebViewZoomManager {
	/** zoomOut zooms by 0.8 a step; 16 steps (0.8^16 < 0.03) reach the overview from any usual scale */
	private static final int MAX_ZOOM_OUT_STEPS = 16;

	/**
	 * Zooms the page as a double tap does on a page shown at scale 1 or more: back out to the
	 * overview (the smallest scale, the whole page width on screen). Uses the public zoomOut,
	 * step by step, until the WebView can zoom out no further.
	 */
	public static void doDoubleTap(WebView webView) {
		for (int i = 0; i < MAX_ZOOM_OUT_STEPS; i++) {
			if (!webView.zoomOut()) {
				break;
			}
		}
	}
}
