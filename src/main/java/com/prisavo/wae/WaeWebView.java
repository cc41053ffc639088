package com.prisavo.wae;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.prisavo.wae.jsobject.DATA.Parameters;
import com.prisavo.wae.jsobject.EventListener;
import com.prisavo.wae.jsobject.EventTransition;
import com.prisavo.wae.pak.WaePackage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WaeWebView extends WebView {

	public static HashMap<String, WaeWebView> aliases = new HashMap<String, WaeWebView>();

	/**
	 * Receiver set through initWebViewStatusBroadcast and called by broadcastStatus with a status
	 * and an info string.
	 */
	public interface IStatusInfoBroadcast {
		void send(WebViewStatus wStatus, String info);
	}

	public enum WebViewStatus {
		PageStarted, ProgressChanged, PageFinished
	}

	/**
	 * Incremented once per construction and never decremented, so each live view gets a distinct
	 * ID for equals/hashCode.
	 */
	private static int maxViewID = 0;

	/**
	 * Live-view count: beforeInit increments it and destroy decrements it.
	 */
	static int totalViewsNum = 0;
	private static final LinearLayout.LayoutParams defaultLayout = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

	/**
	 * Created lazily by addWeaWebView2MonitoredList or by setCanbeMonitored(true); destroy clears
	 * it and sets it to null. Membership relies on the viewID-based equals/hashCode.
	 */
	public Set<WaeWebView> beMonitoredList = null;

	private boolean canbeMonitored = true;

	public boolean isForeground = true;

	public int erroCode = 200;
	public String savedUrl;
	public WaeJsObjectHelper jsObjectHelper;
	/**
	 * Child views whose absolute geometry is rescaled by measureAtouchView; as a set, adding the
	 * same view twice keeps one entry.
	 */
	private Set<View> atouchViews = new HashSet<View>(5);
	public ProgressBar loadingBar = null;
	public int loadingProgress = -1;
	public Parameters waeparams;
	private int viewID;

	private WaeWebViewOnKeyListener keyListener = null;
	public WaeWebChromeClient waeWebChromeClient = null;
	public WaeWebViewClient waeWebViewClient = null;
	public WaeActivity activity;
	private IStatusInfoBroadcast minfoBroadcast = null;

	boolean canExecAgain = false;

	private long preResponseKeyDownTime = 0;
	private int preKeyCode = -1;
	/**
	 * Two downs of the same key less than this many milliseconds apart count as a double press in
	 * onKeyDown.
	 */
	public long mDoubleKeyEventSpacingInterval = 800;
	private long preKeyDownTime = 0;

	/**
	 * Key codes that onKeyDown consumes and may forward to the page instead of giving them to
	 * WebView's default handling.
	 */
	public ArrayList<Integer> listenerKeys = null;

	/**
	 * Time of the last accepted or swallowed ACTION_DOWN, used for the 500 ms tap debounce.
	 */
	long preTouchTime = 0;

	boolean needInterceptTouchEvent = false;

	/**
	 * beforeInit must run before init, because init registers jsObjectHelper and waeparams as
	 * JavaScript interfaces and calls activity.getDir.
	 */
	public WaeWebView(WaeActivity context) {
		super(context);
		beforeInit(context);
		instrumentation = new Instrumentation();
		init();
	}

	/**
	 * Passing true replaces any existing list with a fresh empty set, so earlier entries are
	 * dropped; passing false leaves the current list as it is.
	 */
	public void setCanbeMonitored(boolean beMonitored) {
		this.canbeMonitored = beMonitored;
		if (this.canbeMonitored) {
			beMonitoredList = new HashSet<WaeWebView>(5);
		}
	}

	public boolean isCanbeMonitored() {
		return canbeMonitored;
	}

	public boolean addWeaWebView2MonitoredList(WaeWebView monitoredWaeWebView) {
		if (beMonitoredList == null) {
			beMonitoredList = new HashSet<WaeWebView>(5);
		}
		return beMonitoredList.add(monitoredWaeWebView);
	}

	/**
	 * For absolute layouts the unscaled geometry is saved as a JSON tag, so measureAtouchView can
	 * recompute from the original values instead of compounding the scale. Only positive values
	 * are scaled, which keeps zero and the negative MATCH/WRAP constants. Compound `*=` truncates
	 * back to int: width 101 at scale 1.5 gives 151. Relative layouts get only their padding
	 * scaled, and other layout types are left unchanged.
	 */
	public void addAtouchView(View view, ViewGroup.LayoutParams layoutParams) {
		JSONObject jsonObject = new JSONObject();
		float scale = getScale();
		if (layoutParams instanceof AbsoluteLayout.LayoutParams) {
			AbsoluteLayout.LayoutParams abLayoutParams = (AbsoluteLayout.LayoutParams) layoutParams;
			try {
				jsonObject.put("height", abLayoutParams.height);
				jsonObject.put("width", abLayoutParams.width);
				jsonObject.put("x", abLayoutParams.x);
				jsonObject.put("y", abLayoutParams.y);
				view.setTag(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (abLayoutParams.height > 0)
				abLayoutParams.height *= scale;
			if (abLayoutParams.width > 0)
				abLayoutParams.width *= scale;
			if (abLayoutParams.x > 0)
				abLayoutParams.x *= scale;
			if (abLayoutParams.y > 0)
				abLayoutParams.y *= scale;
		} else if (layoutParams instanceof RelativeLayout.LayoutParams) {
			view.setPadding((int) (view.getPaddingLeft() * scale), (int) (view.getPaddingTop() * scale),
					(int) (view.getPaddingRight() * scale), (int) (view.getPaddingBottom() * scale));
		}
		view.setLayoutParams(layoutParams);
		atouchViews.add(view);
	}

	/**
	 * Views without a tag, such as those added with RelativeLayout params, are skipped. The
	 * unqualified LayoutParams is the AbsoluteLayout one inherited through WebView. Each value is
	 * recomputed from the stored original, so repeated calls don't accumulate: width 200 at scale
	 * 2 is always 400.
	 */
	public void measureAtouchView() {
		for (View view : atouchViews) {
			Object tag_obj = view.getTag();
			if (tag_obj != null) {
				JSONObject tagJsonObject = (JSONObject) tag_obj;
				try {
					int width = (Integer) tagJsonObject.get("width");
					int height = (Integer) tagJsonObject.get("height");
					int x = (Integer) tagJsonObject.get("x");
					int y = (Integer) tagJsonObject.get("y");
					LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
					float scale = getScale();
					if (height > 0)
						layoutParams.height = (int) (height * scale);
					if (width > 0)
						layoutParams.width = (int) (width * scale);
					if (x > 0)
						layoutParams.x = (int) (x * scale);
					if (y > 0)
						layoutParams.y = (int) (y * scale);
					view.setLayoutParams(layoutParams);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Creates the bridge objects and assigns the next viewID before init wires anything up.
	 */
	private void beforeInit(WaeActivity context) {
		this.jsObjectHelper = new WaeJsObjectHelper(this);
		this.waeparams = new Parameters(this);

		totalViewsNum++;
		maxViewID++;
		viewID = maxViewID;

		this.activity = context;
	}

	public int getViewID() {
		return viewID;
	}

	/**
	 * Database and geolocation data go to a private `database` directory and the app cache to a
	 * private `cache` directory under the activity's data.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		setVerticalScrollBarEnabled(false);
		requestFocusFromTouch();

		WebSettings settings = getSettings();
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setJavaScriptEnabled(true);
		settings.setNeedInitialFocus(true);
		settings.setPluginsEnabled(true);
		settings.setSupportMultipleWindows(true);

		settings.setBuiltInZoomControls(false);

		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		settings.setSavePassword(true);
		settings.setSaveFormData(true);
		settings.setGeolocationEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		System.out.println("wae agent :" + WaeSettings.s().getWebViewUserAgent());
		if (WaeSettings.s().getWebViewUserAgent() != null) {
			settings.setUserAgentString(WaeSettings.s().getWebViewUserAgent());
		}
		String path = activity.getDir("database", Context.MODE_PRIVATE).getPath();
		settings.setGeolocationDatabasePath(path);
		settings.setDatabasePath(path);

		path = activity.getDir("cache", Context.MODE_PRIVATE).getPath();
		settings.setAppCachePath(path);
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setAppCacheMaxSize(WaeSettings.s().maxCacheSize);

		settings.setDefaultTextEncodingName("UTF-8");

		setBackgroundColor(Color.BLACK);
		setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);

		waeWebViewClient = new WaeWebViewClient();
		setWebViewClient(waeWebViewClient);
		waeWebChromeClient = new WaeWebChromeClient(this);
		setWebChromeClient(waeWebChromeClient);

		CookieManager.getInstance().setAcceptCookie(true);
		setLayoutParams(defaultLayout);

		if (keyListener == null) {
			keyListener = new WaeWebViewOnKeyListener();
		}
		setOnKeyListener(keyListener);

		// Downloads are not saved; the URL goes to whatever activity can view its MIME type.
		setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				startIntentByMime(url, mimetype);
			}
		});

		Log.w("wae", "<__>" + this.toString());

		// These names become global objects that page script uses to reach the Java side.
		addJavascriptInterface(jsObjectHelper, "iwae");
		addJavascriptInterface(waeparams, "waeparams");

		requestFocus();
	}

	/**
	 * The code must already be URI-component encoded. It is placed inside a single-quoted JS
	 * string, so raw quotes or newlines would break the literal. The Sync variant loads on the
	 * calling thread.
	 */
	public void execScriptEncodedBlockSync(String code) {
		String jscode = "eval(decodeURIComponent('" + code + "'));";
		loadUrl("javascript:" + jscode);
	}

	/**
	 * The Async variants post the load to the UI thread and also defer the eval through
	 * setTimeout(…,1).
	 */
	public void execScriptEncodedBlockAsync(String code) {
		String jscode = "eval(decodeURIComponent('" + code + "'));";
		loadUrlOnUIThread("javascript:setTimeout(function(){" + jscode + "},1);");
	}

	/**
	 * Encodes the raw code first, so any quotes and newlines in it survive inside the
	 * single-quoted literal.
	 */
	public void execScriptBlockSync(String code) {
		String jscode = "eval(decodeURIComponent('" + WaeSettings.encodeURIComponent(code) + "'));";
		loadUrl("javascript:" + jscode);
	}

	public void execScriptBlockAsync(String code) {
		String jscode = "eval(decodeURIComponent('" + WaeSettings.encodeURIComponent(code) + "'));";
		loadUrlOnUIThread("javascript:setTimeout(function(){" + jscode + "},1);");
	}

	/**
	 * The code goes in raw, so it must be a single line that is valid as a `javascript:` URL.
	 */
	public void execScriptLineSync(String code) {
		loadUrl("javascript:" + code);
	}

	public String convertTvaUrlToStandardUrl(String url) {
		String turl = url;
		String tpath = "";
		boolean forceForegroundUpdate = false;
		int sep = url.indexOf('#');

		if (sep > 0) {
			turl = url.substring(0, sep);
			tpath = url.substring(sep + 1);

			if (tpath != null && tpath.startsWith("#")) {
				tpath = tpath.substring(1);
				forceForegroundUpdate = true;
			}
		}

		if (!turl.startsWith("http://")) {
			turl = "http://" + turl.substring(6);
		}

		Log.d("wae", "convertTvaUrlToStandardUrl: " + turl + ": " + tpath);

		final WaePackage pak = new WaePackage(activity, turl);
		String localurl = "file://" + pak.getCurrentPath() + "/" + tpath;

		final String tmp_path = tpath;
		// With no local copy yet, or when forced, the update runs with progress and the callback
		// loads the page once the files exist. The empty return tells loadUrl to load nothing for
		// now.
		if (pak.getCurrentPath().equals("") || forceForegroundUpdate) {
			// 前台更新
			pak.updateWithProgress(activity, new Handler(), new java.lang.Runnable() {
				@Override
				public void run() {
					pak.log("callback is called, to reload url!");
					String localurl = "file://" + pak.getCurrentPath() + "/" + tmp_path;
					// the view may have been destroyed while the package was updated
					if (jsObjectHelper != null)
						loadUrl(localurl);
				}
			});
			localurl = "";
		} else {
			if (tpath != null && tpath.equals("")) {
			}
			// A local copy exists, so its URL is returned at once and the package refreshes in the
			// background for later loads.
			pak.updateOnBg();
		}

		return localurl;
	}

	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		if (url.toLowerCase().indexOf("tva://") == 0) {
			String realUrl = convertTvaUrlToStandardUrl(url);
			if (realUrl != null && !"".equals(realUrl)) {
				loadUrl(realUrl, additionalHttpHeaders);
			}
		} else {
			// Every real load resets the helper's state to 0 before WebView starts loading.
			jsObjectHelper.state = 0;
			super.loadUrl(url, additionalHttpHeaders);
		}
	}

	@Override
	public void loadUrl(String url) {
		// Same handling as the header-taking overload above.
		if (url.toLowerCase().indexOf("tva://") == 0) {
			String realUrl = convertTvaUrlToStandardUrl(url);
			if (realUrl != null && !"".equals(realUrl)) {
				loadUrl(realUrl);
			}
		} else {
			jsObjectHelper.state = 0;
			super.loadUrl(url);
		}
	}

	/**
	 * The state reset happens at once on the calling thread, while the load itself is posted.
	 * destroy calls setEnabled(false), so loads still queued when the view is destroyed are
	 * skipped by the isEnabled check.
	 */
	public void loadUrlOnUIThread(final String url) {

		jsObjectHelper.state = 0;

		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isEnabled()) {
						System.out.println(WaeWebView.this + "*************" + url);
						loadUrl(url);
					}
				}
			});
		}
	}

	public void execScriptLineAsync(String code) {
		loadUrlOnUIThread("javascript:setTimeout(function(){" + code + "},1);");
	}

	/**
	 * If no activity can handle the MIME type, the failure is only logged and the caller sees
	 * nothing.
	 */
	public void startIntentByMime(String url, String mimetype) {
		Intent viewIntent = new Intent(Intent.ACTION_VIEW);
		viewIntent.setDataAndType(Uri.parse(url), mimetype);
		try {
			getContext().startActivity(viewIntent);
		} catch (ActivityNotFoundException ex) {
			Log.v("wae", "Couldn't find activity to view mimetype: " + mimetype);
		}
	}

	public void startIntentByAction(String url, String action) {
		Intent intent = new Intent(action);
		intent.setData(Uri.parse(url));
		try {
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Log.v("wae", "Couldn't find activity for action: " + action);
		}
	}

	public void requestFocusByForce() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	public void initWebViewStatusBroadcast(IStatusInfoBroadcast infoBroadcast) {
		minfoBroadcast = infoBroadcast;
	}

	/**
	 * initWebViewStatusBroadcast must have been called first, because minfoBroadcast is used
	 * without a null check.
	 */
	void broadcastStatus(WebViewStatus webViewStatus, String info) {
		minfoBroadcast.send(webViewStatus, info);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	Instrumentation instrumentation;

	/**
	 * Injection runs on a new thread because the synchronous call waits for the event to be
	 * handled, and that handling happens on the UI thread. Failures are only printed.
	 */
	private void sendKeyCode(final int code) {
		new Thread() {
			public void run() {
				try {
					if (instrumentation == null) {
						instrumentation = new Instrumentation();
					}
					instrumentation.sendKeyDownUpSync(code);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * Escape is consumed on both down and up, and only the down injects a Back. It returns before
	 * the try, so it never updates the double-press state. Double-press example: the same key down
	 * at 1000 ms and again at 1600 ms gives 600 < 800, so onOccurDoubleEvent fires, unless it is a
	 * long press.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_W:
			Log.d("TAG", "WEBVIEW RECEIVED: w");
			break;
		case KeyEvent.KEYCODE_A:
			Log.d("TAG", "WEBVIEW RECEIVED: a");
			break;
		case KeyEvent.KEYCODE_S:
			Log.d("TAG", "WEBVIEW RECEIVED: s");
			break;
		case KeyEvent.KEYCODE_D:
			Log.d("TAG", "WEBVIEW RECEIVED: d");
			break;
		default: // do nothing
		}

		if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
			int action = event.getAction();
			if (action == KeyEvent.ACTION_DOWN) {
				sendKeyCode(KeyEvent.KEYCODE_BACK);
			}
			return true;
		}
		Log.d("wae", "WebView onKeyDown" + event.getAction() + " keycode " + keyCode);
		long temp = System.currentTimeMillis();
		System.out.println("repeart count " + event.getRepeatCount());
		System.out.println("preKeyDownTime:" + preKeyDownTime + "  temp:" + temp);
		try {
			if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
				int action = event.getAction();
				if (action == KeyEvent.ACTION_DOWN) {

					sendKeyCode(KeyEvent.KEYCODE_BACK);
				}
				return true;
			}
			if (preKeyCode == keyCode) {
				System.out.println("activity" + activity);
				System.out.println("event" + event);
				if (activity.iOccurDoubleEventListener != null && !event.isLongPress()) {
					if (temp - preKeyDownTime < mDoubleKeyEventSpacingInterval) {
						activity.iOccurDoubleEventListener.onOccurDoubleEvent(keyCode);
					}
				}
			}
			// Listed keys are always consumed, but they reach the page only when
			// WaeApplication.MARK is set. All other keys go to WebView's default handling.
			if (listenerKeys != null && listenerKeys.contains(keyCode)) {
				System.out.println("The key " + keyCode + " will send KeyEvent to WebPage ");
				if (WaeApplication.MARK)
					EventListener.sendKeyEvent(keyCode);
			} else {
				return super.onKeyDown(keyCode, event);
			}
			return true;

		} finally {

			// Runs on every exit from the try, including the super.onKeyDown return, so every
			// non-Escape key updates the last key and time.
			preKeyDownTime = temp;
			preKeyCode = keyCode;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// An ACTION_DOWN within 500 ms of the previous down is swallowed, and the timestamp is
		// still updated. Downs at 0, 400 and 800 ms: the second and third are both dropped,
		// because each gap is 400 ms. Only the down is swallowed; later events of that gesture are
		// still dispatched.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			long curTime = System.currentTimeMillis();
			if (curTime - preTouchTime < 500) {
				preTouchTime = curTime;
				return true;
			}
			preTouchTime = curTime;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The pool values are copied into a list before destory is called on each, so changes to
	 * objectPool during those calls cannot disturb the loop. Disabling the view makes queued
	 * loadUrlOnUIThread runnables do nothing. super.destroy runs before activity is set to null.
	 */
	@Override
	public void destroy() {
		Log.d("wae", this + "will destory ");
		totalViewsNum--;
		atouchViews.clear();
		if (jsObjectHelper != null) {
			HashMap<Integer, WaeAbstractJsObject> objectPool = jsObjectHelper.objectPool;
			if (objectPool != null) {
				if (objectPool.size() > 0) {
					Collection<WaeAbstractJsObject> temp = objectPool.values();
					Collection<WaeAbstractJsObject> WaeAbstractJsObjects = new ArrayList<WaeAbstractJsObject>(temp.size());
					WaeAbstractJsObjects.addAll(temp);
					for (WaeAbstractJsObject iterable_element : WaeAbstractJsObjects) {
						iterable_element.destory();
					}
					WaeAbstractJsObjects.clear();
				}
				objectPool.clear();
			}
		}
		if (waeparams != null) {
			waeparams.destory();
			waeparams = null;
		}
		if (jsObjectHelper != null) {
			jsObjectHelper.destory();
			jsObjectHelper = null;
		}
		this.setEnabled(false);
		destroyDrawingCache();
		if (Thread.currentThread().getId() == 1) {
			freeMemory();
		}

		if (beMonitoredList != null) {
			beMonitoredList.clear();
			beMonitoredList = null;
		}

		if (waeWebChromeClient != null) {
			waeWebChromeClient.destroy();
			waeWebChromeClient = null;
		}
		super.destroy();

		loadingBar = null;
		activity = null;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		System.out.println("webview dispatchKeyEvent");
		System.out.println(" webview is this.isFocused()  " + isFocused());
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Dispatches a synthesized down/up pair straight to the given view. The KeyEvent(action, code)
	 * constructor leaves the event time at 0, which the OnKeyListener uses to skip the key sound.
	 */
	public static void dispatchKeyEventByMyShelf(View webview, int keycode) {
		KeyEvent downkeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keycode);
		KeyEvent upkeyEvent = new KeyEvent(KeyEvent.ACTION_UP, keycode);
		webview.dispatchKeyEvent(downkeyEvent);
		webview.dispatchKeyEvent(upkeyEvent);
	}

	/**
	 * Nested order: modifier down, key down, key up, modifier up.
	 */
	public static void dispatchCombinationKeyEventByMyShelf(View webview, int keycode, int combinationKeyCode) {

		KeyEvent downCombinationkeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, combinationKeyCode);
		KeyEvent downkeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keycode);
		KeyEvent upkeyEvent = new KeyEvent(KeyEvent.ACTION_UP, keycode);
		KeyEvent upCombinationkeyEvent = new KeyEvent(KeyEvent.ACTION_UP, combinationKeyCode);
		webview.dispatchKeyEvent(downCombinationkeyEvent);
		webview.dispatchKeyEvent(downkeyEvent);
		webview.dispatchKeyEvent(upkeyEvent);
		webview.dispatchKeyEvent(upCombinationkeyEvent);
	}

	/**
	 * Sets a URL prefix for the next goBack; goBack clears it only when a history entry matches.
	 */
	public void setOneBackStepUrl(String oneBackStepUrl) {
		mOneBackStepUrl = oneBackStepUrl;
	}

	private String mOneBackStepUrl = null;

	/**
	 * Foreground check: background views consume every key. Mapped keys dispatch their target on
	 * down only and consume both down and up; a nonzero mCombinationKey is pressed around the
	 * mapped key. Enter and Del map to DPAD_CENTER and Back when the settings allow it. Any other
	 * key returns false and goes on to dispatch and onKeyDown.
	 */
	public class WaeWebViewOnKeyListener implements View.OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean result = true;
			// Synthesized events have event time 0, so only real key-downs play a sound.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getEventTime() > 0) {
				activity.playKeySound(keyCode);
			}
			if (v instanceof WaeWebView) {
				WaeWebView temp = (WaeWebView) v;
				if (!temp.isForeground) {
					return result;
				}
			}
			if (!EventTransition.keysTransition.isEmpty()) {
				Integer mappingKeyCode = EventTransition.keysTransition.get(keyCode);
				if (mappingKeyCode != null) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (EventTransition.mCombinationKey == 0) {
							dispatchKeyEventByMyShelf(v, mappingKeyCode);
						} else {
							dispatchCombinationKeyEventByMyShelf(v, mappingKeyCode, EventTransition.mCombinationKey);
						}
					}
					return result;
				}
			}
			if (keyCode == KeyEvent.KEYCODE_ENTER && WaeSettings.s().btnEnterToOK) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					Log.v("wae", "waewebview onkey, send keycode ok when enter is pressed! ");
					dispatchKeyEventByMyShelf(v, KeyEvent.KEYCODE_DPAD_CENTER);
				}
			} else if (keyCode == KeyEvent.KEYCODE_DEL && WaeSettings.s().btnDelToBack) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					Log.v("wae", "waewebview onkey, send keycode back when del is pressed! ");
					dispatchKeyEventByMyShelf(v, KeyEvent.KEYCODE_BACK);
				}
			} else {
				result = false;
			}
			return result;
		}

	}

	/**
	 * Always true while a one-step URL is set. Otherwise it is false at history index 0, or when
	 * the current URL equals the first entry's URL. Example: history [A,B,A] at index 2 gives
	 * false.
	 */
	public boolean canWaeWebViewGoBack() {
		boolean result = true;
		if (mOneBackStepUrl == null) {
			WebBackForwardList hist = copyBackForwardList();
			if (hist.getCurrentIndex() > 0) {
				if (getUrl().equals(hist.getItemAtIndex(0).getUrl())) {
					result = false;
				}
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Without a prefix, it finds the earliest entry with the current URL and goes to the entry
	 * just before it. Example: [A,B,C,B] at index 3, URL B: i=1, steps = 1−3−1 = −3, which lands
	 * on A. If no entry matches, nothing happens.
	 */
	@Override
	public void goBack() {
		System.out.println(" WebView goBack:" + mOneBackStepUrl);
		int steps = -1;
		WebBackForwardList hist = copyBackForwardList();
		int count = hist.getSize();
		for (int i = 0; i < count; i++) {
			Log.w("wae_test", i + " : " + hist.getItemAtIndex(i).getUrl());
		}
		if (mOneBackStepUrl == null) {

			for (int i = 0; i < count; i++) {
				if (getUrl().equals(hist.getItemAtIndex(i).getUrl())) {
					steps = i - hist.getCurrentIndex() - 1;
					Log.w("wae_test", "steps : " + steps);
					goBackOrForward(steps);
					return;
				}
			}

		} else {
			try {
				// steps starts at −1 and drops by one per miss, so it equals i − currentIndex.
				// Example: current index 4 and prefix matching at 1: −1, −2, then −3 on the match.
				// If nothing matches, the finally block takes a single step back and keeps the
				// prefix. On a match the prefix is already null, so no extra step is taken.
				for (int i = hist.getCurrentIndex() - 1; i >= 0; i--) {
					if (hist.getItemAtIndex(i).getUrl().startsWith(mOneBackStepUrl)) {

						Log.w("wae_test", "mOneBackStepUrl steps : " + steps);
						goBackOrForward(steps);
						mOneBackStepUrl = null;
						return;
					}
					steps--;
				}
			} finally {
				if (mOneBackStepUrl != null) {
					goBackOrForward(-1);
				}
			}
		}
	}

	/**
	 * Derived only from viewID, matching equals; for example, viewID 3 hashes to 31·1+3 = 34.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + viewID;
		return result;
	}

	/**
	 * Two views are equal only if they are the same class and share a viewID. Since IDs are unique
	 * per construction, this matches identity in practice.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WaeWebView other = (WaeWebView) obj;
		if (viewID != other.viewID)
			return false;
		return true;
	}

}
