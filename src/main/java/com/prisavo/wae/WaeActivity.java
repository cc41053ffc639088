/*
 * Hosts WaeWebView pages in an Android Activity and handles their lifecycle, input and back
 * navigation. The startWebView overloads, or the three-view flipper variant, create the pages and
 * record them in views, while showView tracks the displayed one as topView. Lifecycle callbacks
 * call wae.onResume and wae.onPause in each page through javascript: URLs. Touches on web views
 * can be buffered and replayed through uiHandler to tell single taps from repeated taps. Keys go
 * first to callbacks in keyEventGetterPool and then to topView. Overlay views sit on the window's
 * root FrameLayout, and a per-view counter lets nested show and hide calls balance.
 */
package com.prisavo.wae;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.prisavo.tools.res.StringUtils;
import com.prisavo.tools.ui.WidgetBackgroundUtil;
import com.prisavo.view.ProgressView;
import com.prisavo.wae.app.IOccurDoubleEventListener;
import com.prisavo.wae.app.WaeHtmlResDownloadService;
import com.prisavo.wae.jsobject.Internationalization;
import com.prisavo.wae.jsobject.UI.WaePopupWebView;
import com.prisavo.wae.uiAcceleration.IRender;
import com.prisavo.wae.uiAcceleration.RenderService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Set;

/**
 * Implements OnTouchListener because every WaeWebView created here registers the activity as its
 * touch listener, so all page touches pass through onTouch.
 */
@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi", "NewApi" })
public class WaeActivity extends Activity implements OnTouchListener 
{
	public static final String VIEWTAG_MOVEWITHHTML = "MOVEWITHHTML";
	// startWebView inserts each new page at the front, and onKeyDown and onBackPressed treat
	// getFirst() as the current page; the flipper variant appends its pages at the end instead.
	public LinkedList<WaeWebView> views = new LinkedList<WaeWebView>();
	
	// Built in onCreate but not made the content view there; the layout-inflating startWebView
	// overload adds each inflated layout to it at full size and then sets it as content.
	public AbsoluteLayout abs_layout = null;
	public WaeApplication application = null;
	// Configuration pairs; updateZipData reads ZIP_URL_CONFIG from here, and until that key holds
	// a non-blank value it does nothing.
	public HashMap<String, String> values = new HashMap<String, String>(10, 1f);
	public void initConfig(InputStream ins)
	{
	    // Loads pairs from the stream into values through StringUtils, so it must run before the
	    // delayed updateZipData in onCreate for the download to start.
	    StringUtils.putAll(ins, values);
	}	    
    // Created with the activity on its thread, so messages and posted runnables run on the UI
    // thread; it serves the click-replay message from onTouch and the delayed tasks from onCreate
    // and onStop.
    public Handler uiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Every ACTION_UP posts its own message, so clickCount here is the number of taps seen
            // so far. Example: two taps 200 ms apart make count 2, and the first message replays
            // the buffered events and resets the count to 0. The second message then finds 0 and
            // does nothing.
            switch (msg.what)
            {
                case HANDLE_CLICK_TAG:
                    {
                        System.out.println("click count" + clickCount);
                        // A single tap is replayed as a DPAD_CENTER down/up pair on
                        // the touched WebView, so it behaves like a remote-control select.
                        if (clickCount == 1)
                        {
                            playSoundEffect(SoundEffectConstants.CLICK, KEY_AUDIO_VOLUME);
                            clickWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
                            clickWebView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
                            clickCount = 0;
                        }
                        else if (clickCount >= 2)
                        {
                            // canHandleclick is false between a DOWN or MOVE and the next UP that
                            // onTouch sees without intercepting, so a replay is held back while
                            // such a gesture is in progress.
                            if (canHandleclick)
                            {
                                // With interception off, the replayed events take onTouch's other
                                // branch and are handed on to the WebView instead of being
                                // buffered again; interception is turned back on after the loop.
                                isHandleClickByMyself = false;
                                // A tap without a move has no MOVE event; each event is replayed
                                // and recycled once.
                                for (int i = 0; i < clickEvent.length; i++)
                                    if (clickEvent[i] != null)
                                    {
                                        // The slots keep only the last DOWN, MOVE and UP, so a
                                        // double tap replays the final tap's events once rather
                                        // than each tap.
                                        clickWebView.dispatchTouchEvent(clickEvent[i]);
                                        clickEvent[i].recycle();
                                        clickEvent[i] = null;
                                    }
                                clickCount = 0;
                                isHandleClickByMyself = true;
                            }
                            else
                            {
                                Log.d("wae",
                                        "double click will change to click and send delayed 100 millisecond");
                                // clickCount is left as it is, so the replay is tried again every
                                // 100 ms until canHandleclick becomes true.
                                uiHandler.sendEmptyMessageDelayed(HANDLE_CLICK_TAG, 100);
                            }
                        }
                        break;
                    }
            }

            super.handleMessage(msg);
        }
    };
    private ActivityResult activityResult;

    // Tracks one pending startActivityForResult call at a time. start raises the request code and
    // replaces the listener. run delivers a result only when its code matches the latest start,
    // then drops the listener so each start gets at most one callback. Example: starting twice
    // uses codes 1 and 2, and a late result for code 1 is ignored.
    public static class ActivityResult
    {
        public static interface ActivityResultListener
        {
            public void run(int resultCode, Intent data);
        }

        private int mRequestCode = 0;
        private ActivityResultListener mListener = null;
        /**
         * Must be an Activity, because start casts it to call startActivityForResult.
         */
        private final Context mContext;

        public ActivityResult(Context context)
        {
            mContext = context;
        }

        public void start(Intent startIntent, ActivityResultListener listener)
        {
            mRequestCode++;
            mListener = listener;
            ((Activity)mContext).startActivityForResult(startIntent, mRequestCode);
        }

        public void run(int requestCode, int resultCode, Intent data)
        {
            if (requestCode != mRequestCode || mListener == null)
            {
                return;
            }

            mListener.run(resultCode, data);
            mListener = null;
        }
    }

    ServiceConnection connection;
    boolean connected = false;

    // Starts RenderService and binds to it; render is filled only when onServiceConnected arrives
    // asynchronously, so getUiAcclerationRender returns null until then and again after a
    // disconnect.
    void initUiAcceleration()
    {
        // A new connection object replaces the field on each call, and releaseUiAcceleration
        // unbinds whatever object is stored last.
        connection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                // The binder is cast directly to IRender, which only works when the service runs
                // in this process and returns an IRender.
                render = (IRender) service;
                connected = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                connected = false;
                render = null;
            }
        };
        if (!connected)
        {
            Intent it = new Intent();
            it.setClass(this, RenderService.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(it);
            // The service is started as well as bound, so by Android's service rules it keeps
            // running after unbindService until it is stopped.
            this.bindService(it, connection, BIND_AUTO_CREATE);
        }
    }

    void releaseUiAcceleration()
    {
        if (render != null)
        {
            // The renderer is told to stop before the binding is dropped, while render still
            // refers to it.
            render.stop();
        }
        // unbindService throws when the connection is not registered; the exception is caught and
        // printed so onDestroy can go on.
        try
        {
            // bound since initUiAcceleration, whether or not the service is connected now
            if (connection != null)
            {
                this.unbindService(connection);
                connected = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
	// Starts WaeHtmlResDownloadService with the configured address as ZIP_CONFIG_ADDR and
	// FOLDER_NAME_TAG set to 1. A missing or whitespace-only ZIP_URL_CONFIG returns at once
	// without starting anything. It runs 5 s after onCreate and again after the menu-key sequence
	// in onKeyDown.
	public void updateZipData() {
		String zipUrl = values.get("ZIP_URL_CONFIG");
		if (zipUrl == null || zipUrl.trim().length() == 0) {
			return;
		}
		Intent dataUpdataIntent = new Intent(this,
				WaeHtmlResDownloadService.class);
		dataUpdataIntent.putExtra("ZIP_CONFIG_ADDR", zipUrl);
		dataUpdataIntent.putExtra("FOLDER_NAME_TAG", 1);
		showDebugVersion(zipUrl);
		startService(dataUpdataIntent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.d("wae_time", "WaeActivity on create start Time :"
				+ System.currentTimeMillis());

		// Created before any page can start an activity, since onActivityResult forwards every
		// result to it.
		activityResult = new ActivityResult(WaeActivity.this);
		// Hardware volume keys then adjust the music stream, the same stream onKeyDown reads to
		// scale key sounds.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		abs_layout = new AbsoluteLayout(this);
		abs_layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0));
		abs_layout.setBackgroundColor(Color.GRAY);
		application = (WaeApplication)getApplication();
		
		Log.d("wae_time", "WaeActivity on create end Time :"
				+ System.currentTimeMillis());
		
		// Delayed by 5000 ms on uiHandler, so values can be filled by initConfig after onCreate
		// returns and still be read in time.
		uiHandler.postDelayed(new Runnable(){
 			public void run() {
				updateZipData();
			}
		}, 5000);
		initUiAcceleration();
    }
	IRender render;
	public IRender getUiAcclerationRender()
    {
    	return render;
    }
	private void showDebugVersion(String zip_config_url) {
	}
	// Builds a non-interactive, single-line, bold white label on a rounded background, sized to
	// wrap its content.
	private TextView getNoticeInfoTextView(Context context) {
		TextView infoNotice_TV = new TextView(context);
		Drawable drawable = WidgetBackgroundUtil.getRadiusBackground(6, 6,
				0x99222222);
		infoNotice_TV.setBackgroundDrawable(drawable);
		infoNotice_TV.setTextSize(18);
		infoNotice_TV.setSingleLine(true);
		infoNotice_TV.setClickable(false);
		infoNotice_TV.setFocusable(false);
		infoNotice_TV.setFocusableInTouchMode(false);
		infoNotice_TV.setEnabled(false);
		infoNotice_TV.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
		infoNotice_TV.setTextColor(Color.WHITE);
		infoNotice_TV
				.setGravity(android.view.Gravity.BOTTOM | Gravity.LEFT);

		infoNotice_TV.setLayoutParams(new ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		return infoNotice_TV;
	}

	/**
	 * Puts the given view alone into the main layout and makes it the top view.
	 */
	public void showView(View view)
	{
		// When view is already the focused child of layout, the layout is left as it is and only
		// topView changes. Otherwise layout is emptied and view is detached from its old parent
		// first, because addView rejects a view that still has a parent.
		if (layout.getFocusedChild() != view)
		{
			layout.removeAllViews();
			if (view.getParent() != null)
			{
				ViewGroup vparent = (ViewGroup) view.getParent();
				vparent.removeView(view);
			}
			layout.addView(view);
			view.setVisibility(View.VISIBLE);
		}
		topView = view;
	}

	@Override
	protected void onStart()
	{
		if (views != null && views.size() > 0) 
		{
			for (WaeWebView view : views) 
			{ 	

			}
		}
		
		System.out.println("WaeActivity onStart");
		// CookieSyncManager syncing is started here, flushed in onPause and stopped in onStop, so
		// cookies from the pages are persisted while the activity is visible.
		CookieSyncManager.getInstance().startSync();
		super.onStart();
	}
	@Override
	protected void onResume()
	{
		System.out.println("WaeActivity onResume");

		super.onResume();
		// The try/catch wrapper stops pages that lack wae.onResume from raising a script error;
		// the call reaches each page by loading a javascript: URL.
		String js = "javascript:try{wae.onResume();}catch(e){console.log(e);}";
		for (WaeWebView one : views) 
		{
			one.loadUrl(js);
		}
		
	}
	@Override
	protected void onPause() 
	{
		System.out.println("WaeActivity onPause");
		CookieSyncManager.getInstance().sync();
		
		String js = "javascript:try{wae.onPause();}catch(e){console.log(e);}";
		for (WaeWebView one : views) 
		{
			one.loadUrl(js);
		}
		
		super.onPause();
	}
	
	@Override
	protected void onStop() 
	{
		System.out.println("WaeActivity onStop )");
		// stopSync runs 200 ms later on uiHandler, after onStop has returned.
		uiHandler.postDelayed(new Runnable() 
		{
			
			@Override
			public void run()
			{
				CookieSyncManager.getInstance().stopSync();
			}
		}, 200);
		if(views != null && views.size() > 0)
		{
			for (WaeWebView view : views) 
			{
				// Only pages whose load reached 100 percent are stopped and trimmed; pages still
				// loading are left running.
				if (view.getProgress() == 100)
				{
					view.stopLoading();
					view.destroyDrawingCache();
					view.freeMemory();
				}
			}
		}
		super.onStop();
	}
	
	// Tears down in order: the render service, the main layout, the root frame, every web view and
	// the flipper container. When the settings ask for CLEARALL, the whole process is then killed
	// after super.onDestroy.
	@Override
    protected void onDestroy()
	{
        releaseUiAcceleration();
        topView = null;
		if(layout != null)
		{
			layout.removeAllViews();
		}
		
		getRootView().removeAllViews();
		if(views != null && views.size() > 0)
		{
			for (WaeWebView view : views) 
			{
				view.destroy();
			}
			views.clear();
		}
		
		if(mWebViewAnimationContainer != null)
		{
			mWebViewAnimationContainer.removeAllViews();
			mWebViewAnimationContainer = null;
		}
		
		if(WebViewContainerList != null)
		{
			WebViewContainerList.clear();
			WebViewContainerList = null;
		}
		super.onDestroy();
		if (WaeSettings.s().resReleaseAction==WaeSettings.ResReleaseAction.CLEARALL)
		{
			android.os.Process.killProcess(android.os.Process.myPid());
		}
    }
	@Override 
    public void onLowMemory() 
	{
        Log.w("wae", this + "onLowMemory ");
        
        // Unlike onStop, this trims every page whatever its load progress.
        if (views != null) 
        {
			for (WebView webview : views) 
			{
				webview.stopLoading();
				webview.destroyDrawingCache();
				webview.freeMemory();
			}
		}
        
        super.onLowMemory(); 
    }
	
	public WaeWebView startWebView(int layoutId, int layout_id, String path) 
	{
		return startWebView(layoutId, layout_id, path,false);

	}
	
	// Inflates layoutId, whose root must be a LinearLayout, stacks it on abs_layout, makes
	// abs_layout the content view and hosts a new web view in the inflated layout; layout_id and
	// useAddingView are not read here.
	public WaeWebView startWebView(int layoutId, int layout_id, String path,
			boolean useAddingView) {
		LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(layoutId,
				null);
		abs_layout.addView(ll, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, 0, 0));
		setContentView(abs_layout);
		return startWebView(ll, path, false);
	}
	
	public WaeWebView startWebView(int layout_id, String path) 
	{
		return startWebView(layout_id, path,false);
	}
	/**
     * @param layout_id     WaeWebView's parent layout id
     * @param path          need to load url
     * @param useAddingView you must call this function on setContentview(),or WaeWebView's show position  not correct
     */
	public WaeWebView startWebView(int layout_id, String path,
			boolean useAddingView) 
	{
		// layout_id must name a LinearLayout in the current content view; otherwise findViewById
		// yields null and showView fails on it.
		LinearLayout ll = (LinearLayout) findViewById(layout_id);
		return startWebView(ll, path);
	}
	
	/**
	 * @param mainLayout       WaeWebView's parent layout,The layout bind in the current activity,otherwise you will meet an exception
	 * @param path          need to load url
	 */
	public WaeWebView startWebView(LinearLayout mainLayout, String path)
	{
		return startWebView(mainLayout, path,false);
	}
	/**
     * @param mainLayout   WaeWebView's parent layout,The layout bind in the current activity,otherwise you will meet an exception
     * @param path         need to load url
     */
	public WaeWebView startWebView(LinearLayout mainLayout, String path,
			boolean useAddingView) {
		// The core overload that the other startWebView variants reach; it replaces layout with
		// mainLayout, so every later showView call works in this container.
		layout = mainLayout;
		WaeWebView view = new WaeWebView(this);
		view.setOnTouchListener(this);
		// An AddingView is kept across calls while the flag stays true and is dropped as soon as a
		// call passes false.
		if (useAddingView && addingView == null) {
			addingView = new AddingView(this);
		} else if (!useAddingView && addingView != null) {
			addingView = null;
		}
		
		views.addFirst(view);
		// The view is attached and made topView before its URL is loaded.
		showView(view);
		view.loadUrl(path);
		Log.v("wae", "starting wae webview...");

		return view;
	}
	/**
	 * @param contentView   need to setContent of current activity
	 * @param mainLayout    WaeWebView's parent layout,The layout bind in contentView,otherwise you will meet a exception
	 * @param path          need to load url
	 */
	public WaeWebView startWebView(View contentView, LinearLayout mainLayout,
			String path) {
		return startWebView(contentView, mainLayout, path, false);
	}
	/**
	 * @param contentView   need to setContent of current activity
	 * @param mainLayout    WaeWebView's parent layout,The layout bind in contentView,otherwise you will meet a exception
	 * @param path          need to load url
	 */
	public WaeWebView startWebView(View contentView, LinearLayout mainLayout,
			String path, boolean useAddingView) 
	{
		// The content view is set first so mainLayout is attached to the window when the web view
		// is added to it.
		setContentView(contentView);
		
		return startWebView(mainLayout, path, useAddingView);

	}
	
	/** 
	 * not developer use
	 * @return return  WaeWebview fold up container, cache only 3 WaeWebViews in memory
	 */
	private ViewGroup mWebViewAnimationContainer = null;
	public ViewGroup getWebViewAnimationContainer() 
	{

		return mWebViewAnimationContainer;
	}
	
	// Number of web views created up front by startWebViewInFlipper.
	public static final int CONTAINER_SIZE = 3;
	
	public ArrayList<WaeWebView> WebViewContainerList = null;
	
	/**
	 * 
	 * @param mainLayout    This is not a parent ViewGroup of WaeWebview ;but WaeWebview use,so mainLayout ,recommend use FrameLayout or ViewFlipper
	 * @param path			need to load url
	 */
	public WaeWebView startWebViewInFlipper(ViewGroup mainLayout, String path) 
	{
		
		// Creates CONTAINER_SIZE pages, appends each to views and to the container, and loads path
		// only into the first. The other two are flagged as not in the foreground. layout and
		// topView are left untouched, and the first page is returned.
		mWebViewAnimationContainer = mainLayout;
		setContentView(mWebViewAnimationContainer);
		WebViewContainerList = new ArrayList<WaeWebView>(CONTAINER_SIZE);
		for (int i = 0; i < CONTAINER_SIZE; i++) 
		{
			WaeWebView tempWebView = new WaeWebView(this);
			tempWebView.setOnTouchListener(this);
			tempWebView.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			tempWebView.setFocusable(true);
			tempWebView.setFocusableInTouchMode(true);
			WebViewContainerList.add(tempWebView);
			views.add(tempWebView);
			mWebViewAnimationContainer.addView(tempWebView);
		}
		WebViewContainerList.get(0).loadUrl(path);
		WebViewContainerList.get(1).isForeground = false;
		WebViewContainerList.get(2).isForeground = false;
		
		System.out.println(System.currentTimeMillis());
		return WebViewContainerList.get(0);
	}
	/**
	 * not developer use
	 */
	public WaeWebView startWebViewInFlipper(String path)
	{
		System.out.println(System.currentTimeMillis());
		 ViewFlipper flipper = new ViewFlipper(this);

		flipper.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		flipper.setVisibility(View.VISIBLE);
		flipper.setBackgroundColor(Color.TRANSPARENT);
		return startWebViewInFlipper(flipper, path);
	}
	
	// Finds the window's content FrameLayout once and caches it: the decor view's first child when
	// that is a FrameLayout, otherwise the last child of that first child. If neither is a
	// FrameLayout, null is returned and the search runs again on the next call.
	public FrameLayout getRootView() {
		if(frameLayout == null)
		{
			ViewGroup group = (ViewGroup) getWindow().getDecorView();
			
			if(group.getChildAt(0) instanceof FrameLayout)
			{
				frameLayout = (FrameLayout) group.getChildAt(0);
			}else
			{
				ViewGroup firstLevelview = (ViewGroup) group.getChildAt(0);
				
				if(firstLevelview.getChildAt(firstLevelview.getChildCount() - 1) instanceof FrameLayout)
				{
					frameLayout = (FrameLayout) firstLevelview.getChildAt(firstLevelview.getChildCount() - 1);
				}

			}


		}

		return frameLayout;
	}
	
	private FrameLayout frameLayout = null;
	// Keyed by view.toString(); holds how many show calls on a view are not yet balanced by hide
	// or remove.
	public HashMap<String,Integer> showAndHideViews = new HashMap<String, Integer>(10);
	/**
	 * Show One specific Views on the Top
	 * @param view          beShown.
	 * @param isForceChange   whether to set View be in the Top or not
	 */
    public boolean show(View view,boolean isForceChange) {
        if (view == null) {
            return false;
        }
        String viewID = view.toString();
        // The count grows only for a view already counted whose tag is non-null and not SINGLE;
        // any other case resets it to 1. Example: a view tagged X shown twice counts 2, so it
        // stays visible after the first hide and is hidden by the second. An untagged view shown
        // twice counts 1 and is hidden by one hide.
        if(showAndHideViews.containsKey(viewID) && (view.getTag() != null && !view.getTag().equals("SINGLE"))){
            showAndHideViews.put(viewID, (showAndHideViews.get(viewID)+1));
        }else{
            showAndHideViews.put(viewID, 1);
        }
        view.setVisibility(View.VISIBLE);
        // Only a view without a parent is attached to the root frame; an attached view is not
        // reordered, and the result just echoes isForceChange.
        if (view.getParent() == null) {
            getRootView().addView(view);
            return true;
        }
        if (isForceChange) {
            return true;
        }
        return false;
    }

    /**
     * Show all have addded Views before on the top on the top,which child Views start from 0
     * @param view     beShown.
     * @param index    ChildView's index
     * @param isForceChange     whether to set View be in the Top or not
     */
    public boolean show(View view, int index, boolean isForceChange) {
        if (view != null){
        	view.setVisibility(View.VISIBLE);
        }
        
        String viewID = view.toString();

        // Uses the same counting rule as the two-argument show.
        if(showAndHideViews.containsKey(viewID) && (view.getTag() != null && !view.getTag().equals("SINGLE"))){
            showAndHideViews.put(viewID, (showAndHideViews.get(viewID)+1));
        }else{
            showAndHideViews.put(viewID, 1);
        }
        if (view.getParent() == null) {
            // childViews is a HashSet whose equality ignores index, so a view that is already
            // recorded keeps its first index until remove.
            childViews.add(new ChildView(index, view));
            getRootView().addView(view);
            bringOneToFront();
            return true;
        }
        if (isForceChange) {
            childViews.add(new ChildView(index, view));
            // Removing and re-adding moves the view to the end of the root frame's children before
            // bringOneToFront picks the top entry.
            getRootView().removeView(view);
            getRootView().addView(view);
            bringOneToFront();
            return true;
        }
        return false;
    }
    
    // Raises the recorded view with the largest index above its siblings; callers add an entry
    // first, so the set is never empty here.
    private void bringOneToFront() {
        ChildView childView = Collections.max(childViews);
        View topView = childView.view;
        topView.setVisibility(View.VISIBLE);
        topView.bringToFront();
    }
  
    /**
     * Hide View
     */
    public void hide(View view) {
        // A view with several unbalanced show calls only loses one count. At the last count, or
        // when the view was never counted, it becomes INVISIBLE, so it keeps its place in the
        // layout.
        String  viewID = view.toString();
        if(showAndHideViews.containsKey(viewID))
        {
            
            if((showAndHideViews.get(viewID)) > 1){
                showAndHideViews.put(viewID, (showAndHideViews.get(viewID)-1));
                return ;
            }
            showAndHideViews.remove(viewID);
        }
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Remove view form parent Viewgroup
     */
    public void remove(View view) {
    	 // Uses the same counting as hide; only the last reference takes the view out of
    	 // childViews and the root frame.
    	 String  viewID = view.toString();
         if(showAndHideViews.containsKey(viewID))
         {
             
             if((showAndHideViews.get(viewID)) > 1){
                 showAndHideViews.put(viewID, (showAndHideViews.get(viewID)-1));
                 return ;
             }
             showAndHideViews.remove(viewID);
         }
		if (view != null) {
		    	// Index 0 is a placeholder: ChildView equality compares only the owning activity
		    	// and the view.
		    	childViews.remove(new ChildView(0, view));
            	getRootView().removeView(view);
		}
	}

  
    // Links a root-frame overlay to its stacking index. equals and hashCode use the owning
    // activity and the view, so entries can be found by view alone. compareTo orders by index
    // only, which is what Collections.max in bringOneToFront relies on.
    private class ChildView implements Comparable<ChildView>{
        private int index;
        private View view;

        public ChildView(int index, View view) {
            this.index = index;
            this.view = view;
        }

        @Override
        public String toString() {
            return "ChildView [index=" + index + ", view=" + view + "]";
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((view == null) ? 0 : view.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            ChildView other = (ChildView) obj;
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (view == null) {
                if (other.view != null)
                    return false;
            } else if (!view.equals(other.view))
                return false;
            return true;
        }

        @Override
        public int compareTo(ChildView another) {
            if (index > another.index) {
                return 1;
            } else if (index < another.index) {
                return -1;
            } else {
                return 0;
            }
        }

        private WaeActivity getOuterType() {
            return WaeActivity.this;
        }

		
    }
    
    private Set<ChildView> childViews = new HashSet<ChildView>();
    public LinearLayout pic_flipper_layout;
    public LinearLayout layout;
    // Set by showView; dispatchKeyEvent hands keys to this view, and onBackPressed compares it
    // with the current page.
    public View topView;

	// Creates the progress overlay lazily and caches it; its touch listener consumes every touch,
	// so views beneath it get none while it is shown.
	public class AddingView 
	{
		private Context mContext = null;
		
		public AddingView(Context context) 
		{
			mContext = context;
			
		}
		
		private View progressView = null;
		public View getProgressView() 
		{
			if (progressView != null) 
			{
				return progressView;
			}
			progressView = ProgressView.getProgressView(WaeActivity.this);
			progressView.setOnTouchListener(new OnTouchListener() 
			{
				public boolean onTouch(View v, MotionEvent event) 
				{
					return true;	
				}
			});
			
			return progressView;
		}
		
	}
	
	public AddingView addingView = null;
	
	public void setHandleClickByMyself(boolean isHandleClickByMyself) {
		this.isHandleClickByMyself = isHandleClickByMyself;
	}

	public ActivityResult getActivityResult(){
		return activityResult;
	}
	

	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Lets the ActivityResult helper match the request code with the latest start and call its
		// listener.
		activityResult.run(requestCode, resultCode, data);
	}
  
	private static final int HANDLE_CLICK_TAG = 1;
	private static final int KEY_AUDIO_VOLUME = -1;
	// Delay in ms before a buffered tap is resolved; further taps inside this window raise
	// clickCount and turn the tap into a multi-tap replay.
	public int mTouchTimeSpaceInterval = 300;
	public long mKeySpacingInterval = 0;
	private int clickCount = 0;
	// Slot 0 holds the last DOWN, slot 1 the last MOVE and slot 2 the last UP. Each is a copy made
	// with MotionEvent.obtain, since the framework reuses the original, and the handler recycles
	// it after replaying it.
	MotionEvent[] clickEvent = new MotionEvent[3];
	// When true, onTouch buffers WebView touches instead of letting them through;
	// setHandleClickByMyself switches it.
	public boolean isHandleClickByMyself = false;
	
	// Maps a key code to a Message whose callback runs on each ACTION_DOWN of that key. The first
	// ACTION_UP removes the entry, so one registration covers a single press with its repeats.
	public Hashtable<Integer, Message> keyEventGetterPool = new Hashtable<Integer, Message>(10);
	private long preKeyDownTime = 0;
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.d("wae", "dispatchKeyEvent event: " + event.getKeyCode()+" type:"+event.getAction()+"---"+event.getDownTime()+"---"+event.getEventTime());
		
		// A registered key is consumed here in both directions, so neither topView nor the
		// activity's own key handling sees it.
		if(keyEventGetterPool.containsKey(event.getKeyCode())){
			switch(event.getAction()){
				case KeyEvent.ACTION_DOWN:
				{
					preKeyDownTime  = event.getDownTime();
					Log.d("wae", "keyEventGetterPool.containsKey down event: " + event.getKeyCode());
					keyEventGetterPool.get(event.getKeyCode()).getCallback().run();
					return true;
				}
				case KeyEvent.ACTION_UP:
				{
					Log.d("wae", "keyEventGetterPool.containsKey up event: " + event.getKeyCode());
					keyEventGetterPool.remove(event.getKeyCode());
					return true;
				}
			}
		}else{
			System.out.println("dispatchKeyEvent topView " + topView);
			// Keys reach super, and through it onKeyDown and onBackPressed, only when topView
			// exists and declines them; with topView null the event is consumed here.
			if (topView != null && !topView.dispatchKeyEvent(event)){
	            Log.e("wae", "dfafdfad");
				return super.dispatchKeyEvent(event);
			}
		}
		
		return true;
	}
	
	private boolean  canHandleclick =true;
	private WebView clickWebView = null;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		System.out.println("Wae Activity on Touch ");
		System.out.println(isHandleClickByMyself+" --- "+v+event);
	
		boolean isHandler = true;
		// Intercept branch: touches on a WebView are copied into clickEvent and consumed, and each
		// UP schedules the click message. Other branch: the gesture state for canHandleclick is
		// tracked, and a click sound plays on DOWN.
		if (isHandleClickByMyself && v instanceof WebView) {
			Log.d("wae", "if  onTouch");
			clickWebView = (WebView) v;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				clickEvent[0] = MotionEvent.obtain(event);
				Log.d("wae", "ACTION_DOWN");
				// Returning true hides the original event from the WebView; it sees the touch only
				// when the handler replays it.
				return isHandler;
			case MotionEvent.ACTION_MOVE:
				Log.d("wae", "ACTION_MOVE");
				clickEvent[1] = MotionEvent.obtain(event);
				return isHandler;
			case MotionEvent.ACTION_UP:
				clickCount++;
				Log.d("wae", "ACTION_UP");
				clickEvent[2] = MotionEvent.obtain(event);
				uiHandler.sendEmptyMessageDelayed(HANDLE_CLICK_TAG,
						mTouchTimeSpaceInterval);
				return isHandler;
			}

		} else {
			Log.d("wae", "else  onTouch");
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				Log.d("wae", "else  " +
						"ACTION_MOVE ," +
						"ACTION_DOWN");
				canHandleclick = false;
				break;
			case MotionEvent.ACTION_UP:
				Log.d("wae", "else  onTouch "
						+ "ACTION_UP");
				canHandleclick = true;
				break;
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				playSoundEffect(SoundEffectConstants.CLICK, KEY_AUDIO_VOLUME);
			}
		}
		// Reached by the other branch and by intercepted actions other than DOWN, MOVE and UP;
		// returning the Activity's onTouchEvent result lets the WebView handle the event when that
		// result is false.
		isHandler = super.onTouchEvent(event);

		return isHandler;
	}
	
	// Space, delete, star and back use AudioManager effects. Arrow keys play soundPoolMap entry 2
	// and all other keys entry 0, at the volume last worked out in onKeyDown.
	public void playKeySound(int keyCode) 
	{
		switch (keyCode) 
		{
			case KeyEvent.KEYCODE_SPACE:
			{
				playSoundEffect(AudioManager.FX_KEYPRESS_SPACEBAR, KEY_AUDIO_VOLUME);
				break;
			}
			case KeyEvent.KEYCODE_DEL:
			{
				playSoundEffect(AudioManager.FX_KEYPRESS_DELETE, KEY_AUDIO_VOLUME);
				break;
			}
			case KeyEvent.KEYCODE_STAR:
			{
				playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, KEY_AUDIO_VOLUME);
				break;
		
			}
			case KeyEvent.KEYCODE_BACK:
			{
				playSoundEffect(AudioManager.FX_KEYPRESS_RETURN, KEY_AUDIO_VOLUME);
				break;
				
			}
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_UP:
			{
				playSoundEffectByMyShelf(2, application.soundVolumeOfMyShelf);
				break;
			}
			default:
			{
				playSoundEffectByMyShelf(0, application.soundVolumeOfMyShelf);
				break;
			}
		}
	}
	
	private void playSoundEffect(int effectType,float volume)
	{
		if (WaeSettings.s().needPlayKeySound)
			application.audioManager.playSoundEffect(effectType, volume);
	}
	
	// Nothing plays when sounds are off or the map has no sample for effectType; otherwise the
	// sample plays once at normal rate with equal left and right volume.
	private void playSoundEffectByMyShelf(int effectType,float volume)
	{
		if (!WaeSettings.s().needPlayKeySound) return ;
		Integer focusKey_Sound = application.soundPoolMap.get(effectType);
		if(focusKey_Sound != null)
		{
			application.soundPool.play(focusKey_Sound, volume, volume, 100, 0, 1f);
		}
	}
	
	/**
     * 处理连续点击事件（向外提供接口）
     */
    public IOccurDoubleEventListener iOccurDoubleEventListener = null;

    public void setOnDoubleKeyDown(IOccurDoubleEventListener occurDoubleEventListener) {
        iOccurDoubleEventListener = occurDoubleEventListener;
    }

    // Three menu presses trigger updateZipData when the third comes less than 5000 ms after the
    // first. Example: presses at 0 s, 1 s and 2 s start the update. Presses at 0 s, 4 s and 6 s
    // reset the count without updating, and the next press opens a new window.
    private int menuKeyCount = 0;
    private long firstMenuKeyTime = 0;
    private final int MAX_MENUKEYTIMES_4_UPDATE=3;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("WaeActivity onKeyDown keyCode: " + keyCode);

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK://back
            {
                if(!views.isEmpty()){
                    WaeWebView view = views.getFirst();
                    // Wakes one thread waiting on the current page's jsThread monitor; the
                    // synchronized block is required, because notify throws
                    // IllegalMonitorStateException without holding the monitor.
                    if(view.jsObjectHelper.jsThread != null){
                        synchronized(view.jsObjectHelper.jsThread)
                        {
                            view.jsObjectHelper.jsThread.notify();
                        }
                    }
                }
            }
            break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            {
            	  System.out.println("WaeActivity : getVolumeControlStream()"+getVolumeControlStream());
                  System.out.println("WaeActivity : application.audioManager.getStreamMaxVolume()"+application.audioManager.getStreamMaxVolume(getVolumeControlStream()));
                  // Scales key-sound volume by the stream's position in its range. Example: level
                  // 5 of 15 gives one third of SOUND_VOLUME_RATE.
                  application.soundVolumeOfMyShelf  = ((float)application.audioManager.getStreamVolume(getVolumeControlStream()) / application.audioManager.getStreamMaxVolume(getVolumeControlStream())) * WaeApplication.SOUND_VOLUME_RATE;
            	break;
            }
            case KeyEvent.KEYCODE_MENU:
            {
            	menuKeyCount++;
            	if(menuKeyCount==1){
            		firstMenuKeyTime = System.currentTimeMillis();
            	}else if(menuKeyCount>=MAX_MENUKEYTIMES_4_UPDATE){
            		menuKeyCount = 0;
            		long now = System.currentTimeMillis();
            		if(now - firstMenuKeyTime < 5000){
            			updateZipData();
            		}
            		firstMenuKeyTime = 0;
            	}
            	break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onBackPressed()
    {
    	// DO_NOTHING hands back to the default behaviour, which finishes the activity. The other
    	// settings all first need a current page, namely views.getFirst().
    	if(WaeSettings.s().backAction == WaeSettings.BackAction.DO_NOTHING)
    	{
    		super.onBackPressed();
    		return;
    	}
    	WaeWebView view = null;
    	if (!views.isEmpty())
    	{
    		view = views.getFirst();
    	}
    	Log.v("wae", "on back pressed!");
    	
    	if(view == null)
		{
			Log.v("wae", "Can not find a waeview in activity! Exit...");
			// With no page to go back in, the user sees a fatal alert, and closing it finishes the
			// activity.
			WaeDialog.alert(this, "FATAL", "No Valid View",
	    			new WaeDialog.OnCloseListener()
					{
						public void onClose(Context context, String selected)
						{
							if(context instanceof Activity)
							{
								((Activity)context).finish();
							}
					
						}
	    			});
			
			return;
		}
    	
		// When an overlay such as a video or a popup is on top, back first returns to the current
		// page instead of navigating. Video playback is stopped on the thread pool, and a popup
		// first tries to go back within itself.
		if (view != topView){
			Log.v("wae", "CustomView is showing! switch to current view!" + topView);

			if(topView instanceof VideoView){
                final VideoView video = (VideoView) topView;
                application.threadPool.execute(new Runnable()
                {
                   
                    @Override
                    public void run()
                    {
                        video.stopPlayback();
                    }
                });
            }else if(topView instanceof AbsoluteLayout){
				if(WaePopupWebView.webViewGoBack(topView)){//pop web run go back ，otherwise hide this pop
					return;
				}
			}
			
			showView(view);
			
			return;
		}
		
		
				
		else if(WaeSettings.s().backAction == 
				WaeSettings.BackAction.RETAIN_SOLE_WEBVIEW)
		{
			// keep as nothing changed. nothing happened...
			return;
		}
    	
		if(WaeSettings.s().backAction == WaeSettings.BackAction.EXIT)
    	{
    		super.onBackPressed();
    		return;
    	}
		else if(WaeSettings.s().backAction == WaeSettings.BackAction.SKIP)
		{
			return;
		}
		
		boolean errorNeedExit = false;
		
		// A page with an error code whose history holds only the error entry, or two entries with
		// the second current, counts as having nothing worth going back to.
		if(view.erroCode != 200)
		{
			WebBackForwardList hist = view.copyBackForwardList(); 
			
			int size = hist.getSize();
			
			if(
				size == 1 ||
				(
					size == 2 && 
					hist.getCurrentIndex() == 1							
				) 
			)
			{
				errorNeedExit = true;
			}
		}
		// With more than one page, the current page is closed and destroyed. EXIT_LAST then leaves
		// the activity, and CONFIRM asks before finishing.
		if (!view.canWaeWebViewGoBack()||errorNeedExit)
		{
			if(views.size() > 1)
			{
				view.waeWebChromeClient.onCloseWindow(view);
				views.remove(view);
				view.destroy();
			}
			
			if(WaeSettings.s().backAction == 
					WaeSettings.BackAction.EXIT_LAST)
			{
				super.onBackPressed();
				return;
			}
			String exitStr = Internationalization.get("TAG_EXIT", "EXIT ?");
			if(WaeSettings.s().backAction == 
					WaeSettings.BackAction.CONFIRM)
			{
				WaeDialog.confirm(this, "", exitStr, 
						new WaeDialog.OnCloseListener(){
							public void onClose(Context context, String selected)
							{
								// Finishes only when the chosen button text matches the platform
								// OK label, ignoring case.
								if(context.getString(android.R.string.ok).equalsIgnoreCase(selected)&& context instanceof Activity)
								{
									((Activity)context).finish();
								}
								
							}
					
						});
				return;
			}
			// the view was closed above: that was this back step
			if (!views.contains(view))
			{
				return;
			}
		}

		// With no saved URL, or when the page already shows it, a plain goBack is used.
		String savedUrl = view.savedUrl;
		
		if (savedUrl == null || savedUrl.equalsIgnoreCase(view.getUrl()))
		{
			view.goBack();
			return;
		}
		if(savedUrl != null)
		{
			WebBackForwardList hist = view.copyBackForwardList(); 
			
			if(hist == null)
			{
				Log.v("wae", "no history list!");
				view.goBack();
				return;
			}
			
			int cIndex = hist.getCurrentIndex();
			// Searches history from the entry before the current one down to index 1 for the saved
			// URL. The step goes one entry further back than the match. Example: current index 5
			// and match at 3 give step -3, landing on index 2. If that step is not allowed, the
			// search goes on with lower indexes.
			for(int i = cIndex;--i > 0;)
			{
				String iUrl = hist.getItemAtIndex(i).getUrl();
				Log.v("wae", "BACK, index: " + i + ":" + cIndex + ":" + iUrl + ":" + savedUrl);
				if(iUrl.equalsIgnoreCase(savedUrl))
				{
					int step = 0 - (cIndex - i + 1); // negative value
					Log.v("wae", "BACK, step: " + step);
					
					if(view.canGoBackOrForward(step))
					{
						view.goBackOrForward(step);
						return;
					}
				}
			}
		}
		
		// Fallback when no matching history entry can be reached.
		view.goBack();

    }
}
