/*
 * Drives page loading for WaeWebView instances: routes special URLs to intents, paints the
 * background black while loading and white on errors, and walks jsObjectHelper.state through a
 * per-page sequence. onPageStarted resets state to 0, drops non-persistent objects from the JS
 * object pool and notifies monitoring views. onLoadResource advances the state and may run the
 * page-init script early. onPageFinished runs that script if it has not run, notifies the static
 * OnFinish listener and the monitors, and adjusts zoom on narrow screens. Initialization calls
 * onPageInitialized before execInitJsCode, which leaves state at 4.
 */
package com.prisavo.wae;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prisavo.tools.ui.WebViewZoomManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class WaeWebViewClient extends WebViewClient {
	
	public interface OnFinish{
		public void OnFinish();
	}
	
	private Animation mAnimation=null;
	
	/**
	 * Static, so one listener is shared by every instance and runs whenever any of them finishes a
	 * page.
	 */
	static OnFinish mOnFinish;

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		Log.v("wae",
				"scalechanged... from " + oldScale + " to " + newScale );
		// After each zoom change the touch view is re-measured and the narrow-screen double-tap
		// rule rechecked.
		if (view instanceof WaeWebView) {
			WaeWebView myview = (WaeWebView) view;
			myview.measureAtouchView();
		}
		measureWebViewScale(view);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		// Switches from the black background set in onPageStarted to white.
		setWhiteBackground(view);

		Log.e("wae", "load page error! -->onReceivedErrorError Code :" + errorCode
				+ " description:" + description + " failingUrl" + failingUrl);
		if (view instanceof WaeWebView) {
			final WaeWebView webview = (WaeWebView) view;
			webview.erroCode=errorCode;
		}
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@SuppressLint({ "NewApi", "NewApi" })
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		Log.e("wae", "load page error!-->onReceivedSslError");
		setWhiteBackground(view);
		// the default handling cancels the load
		super.onReceivedSslError(view, handler, error);
	}

	public void setAnimation(Animation anim) {
		mAnimation = anim;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		// The animation starts on every override request, before the URL is examined.
		if(mAnimation!=null){
			webView.startAnimation(mAnimation);
		}
		
		Log.d("wae", "load url : " + url);
		boolean result = true;
		if (webView instanceof WaeWebView) {
			WaeWebView view = (WaeWebView) webView;
			if (url.startsWith("tel:")) {
				// call intent
				view.startIntentByAction(url, Intent.ACTION_DIAL);
			} else if (url.startsWith("geo:") || url.startsWith("mailto:")) {
				// or geo for map
				view.startIntentByAction(url, Intent.ACTION_VIEW);
			} else if (url.endsWith(".mp4")) {
				Log.v("wae", "TODO, load mp4 in a new page with video tag!");
			} else if (url.endsWith(".3gp")) {
				// use external viewer
				Log.v("wae", "TODO and to test to play a video in external activity!");
				view.startIntentByMime(url, "video/*");
			} else if (url.endsWith(".mp3")) {
				// use external viewer
				Log.v("wae", "TODO and to test to play a audio in external activity!");
				view.startIntentByMime(url, "audio/*");
			} else if (url.toLowerCase().indexOf("tva://")==0){
				view.loadUrl(url);
			}else {
				// The URL is kept in savedUrl and the base class decides; WebViewClient's default
				// returns false, letting the WebView load it.
				view.savedUrl=url;// use default
				result = super.shouldOverrideUrlLoading(webView, url);
			}
		} else {
			result = super.shouldOverrideUrlLoading(webView, url);
		}

		return result;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.d("wae", "onPageStarted ,a new page loading :" + url);
		super.onPageStarted(view, url, favicon);
		setBlackBackgroud(view);
		// Any other WebView type gets an error dialog and its load stopped.
		if (!(view instanceof WaeWebView)) {
			WaeDialog.message(view.getContext(), "System Error!",
					"System meet a fatal error, data type is invalid!");
			Log.v("wae", "fatal: non waewebview when loading " + url);
			view.stopLoading();
		} else {
			WaeWebView myview = (WaeWebView) view;
			System.out.println("++++++++++++++++++++"+myview);
			System.out.println("++++++++++++++++++++"+myview.jsObjectHelper.state);
			if( !myview.canGoBack()){
				if(myview.canGoBack()){
					//do nothing
				}
			}
			
			if (myview.isCanbeMonitored()) {
				if( myview.beMonitoredList!=null && !myview.beMonitoredList.isEmpty()){
					for(WaeWebView monitoringWaewView : myview.beMonitoredList){
						monitoringWaewView.broadcastStatus(WaeWebView.WebViewStatus.PageStarted, url);
					}
				}
			}

			// remove all objects in objectpool which don't have
			// persistent
			// prop
			myview.jsObjectHelper.state = 0;
			HashMap<Integer, WaeAbstractJsObject> objectPool = myview.jsObjectHelper.objectPool;
			if (objectPool != null) {
				if (objectPool.size() > 0) {
					// Values are copied into a list first because removing from the map while
					// iterating its own values view would throw ConcurrentModificationException;
					// WaePersistentJsObject instances stay across pages.
					Collection<WaeAbstractJsObject> temp = objectPool.values();
					Collection<WaeAbstractJsObject> WaeAbstractJsObjects = new ArrayList<WaeAbstractJsObject>(
							temp.size());
					WaeAbstractJsObjects.addAll(temp);
					// An exception from one object's destory does not keep the others in the pool.
					for (WaeAbstractJsObject element : WaeAbstractJsObjects) {
						try {
							if (!(element instanceof WaePersistentJsObject)) {
								WaeAbstractJsObject tmpjsobj = myview.jsObjectHelper.objectPool
										.remove(element.getObjectId());
								tmpjsobj.destory();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					WaeAbstractJsObjects.clear();
				}
			}

		}
	}

	protected void execInitJsCode(final WaeWebView view, boolean hasLoaded) {
		// The encoded page-init script runs synchronously, then state becomes 4, so
		// onPageFinished, which acts only below 3, does not run it again.
		view.execScriptEncodedBlockSync(WaeSettings.s().preloadScripts.get("_encoded_pageinit"));
		view.jsObjectHelper.state = 4;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
		// Assumes every view is a WaeWebView; the cast throws ClassCastException otherwise.
		Log.v("wae",
				"loading resource [" + ((WaeWebView) view).getViewID() + "]\t"
						+ url);
		WaeWebView myview = (WaeWebView) view;

		// The first resource moves state from 0 to 1 and the second from 1 to 2. At 2, the next
		// resource runs page initialization when loadJsOnLoading is true. Otherwise state stays at
		// 2 until onPageFinished.
		if (myview.jsObjectHelper.state == 0) {
			myview.jsObjectHelper.state = 1;
		} else if (myview.jsObjectHelper.state == 1) {
			// begin to parse html tree
			myview.jsObjectHelper.state = 2;
		} else if (myview.jsObjectHelper.state == 2) {
			if (!WaeSettings.s().loadJsOnLoading) {
				Log.v("wae",
						"loadJsOnLoading is false, don't exec init js code , until page is loaded!");
			} else {
				// body tag open
				myview.jsObjectHelper.state = 3;

				myview.jsObjectHelper.onPageInitialized();
				this.execInitJsCode(myview, false);
			}
		}
	}

	public static void setOnFinish(OnFinish onfinish) {
		mOnFinish = onfinish;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		Log.d("wae", "a new page loaded :" + url);
		super.onPageFinished(view, url);
		
		if(mOnFinish!=null){
			mOnFinish.OnFinish();
		}

		WaeWebView myview = (WaeWebView) view;
		// Covers pages that finish before the third resource load or with loadJsOnLoading off;
		// initialization then runs once here.
		if (myview.jsObjectHelper.state < 3) {
			// body tag open
			myview.jsObjectHelper.state = 3;

			myview.jsObjectHelper.onPageInitialized();
			this.execInitJsCode(myview, false);
		}
		if (myview.isCanbeMonitored()) {
			if( myview.beMonitoredList!=null && !myview.beMonitoredList.isEmpty()){
				for(WaeWebView monitoringWaewView : myview.beMonitoredList){
					monitoringWaewView.broadcastStatus(WaeWebView.WebViewStatus.PageFinished, url);
				}
			}
		}
		myview.requestFocus();
		measureWebViewScale(view);
	}

	public void setWhiteBackground(WebView view) {
		view.setBackgroundColor(Color.WHITE);
		view.invalidate();
	}

	public void setBlackBackgroud(WebView view) {
		view.setBackgroundColor(Color.BLACK);
		view.invalidate();
	}

	/**
	 * Only a full-width view narrower than 540 px is touched. Width 480 in a 480-wide decor view
	 * posts a double-tap 20 ms later, if the scale is still at least 1.0. Width 480 in a 720-wide
	 * decor view, or width 0 before layout, does nothing.
	 */
	private void measureWebViewScale(WebView view) {

		view.getZoomControls();
		int viewWidth=view.getWidth();
		if (viewWidth!=0){ 
			if (view instanceof WaeWebView){
				WaeWebView waeWebView = (WaeWebView) view;
				System.out.println("++++++++++++++++++++++++++"+waeWebView.activity.getWindow().getDecorView().getWidth());
				System.out.println("++++++++++++++++++++++++++"+viewWidth);
				if (viewWidth<540) {	
					if (waeWebView.activity.getWindow().getDecorView().getWidth()==viewWidth){
						final WebView flagView = view;
						waeWebView.activity.uiHandler.postDelayed(new Runnable(){
							public void run(){
								System.out.println("doDoubleTap"+flagView.getScale());
								if (flagView.getScale() >= 1.0f) {
									WebViewZoomManager.doDoubleTap(flagView);
								}
							};
						
						} , 20);
					}
				}
				
			}
			
		}
		return ;
	}
	
	/**
	 * This override and all those after it only delegate to WebViewClient's default behavior.
	 */
	@Override
	public void onTooManyRedirects(WebView view, Message cancelMsg,
			Message continueMsg) {
		super.onTooManyRedirects(view, cancelMsg, continueMsg);
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend,
			Message resend) {
		super.onFormResubmission(view, dontResend, resend);
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url,
			boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view,
			HttpAuthHandler handler, String host, String realm) {
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		return super.shouldOverrideKeyEvent(view, event);
	}

	@Override
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		super.onUnhandledKeyEvent(view, event);
	}

}
