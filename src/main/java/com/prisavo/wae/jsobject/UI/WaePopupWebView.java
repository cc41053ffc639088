/*
 * Manages named popup WebViews for script code: each popup is a WaeWebView tagged WEBVIEW_TAG
 * inside its own AbsoluteLayout, added to the activity's root view and recorded in a static
 * name-to-AliasView map shared by all instances. A name must first go through createWebView; the
 * show, hide, load, remove, cache and history calls then find the popup by name and do their view
 * work on the UI thread. The creating object hears of lifecycle events through MessageManager
 * messages, and the static webViewGoBack drives back-key handling for one container.
 */
package com.prisavo.wae.jsobject.UI;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.prisavo.wae.WaePersistentJsObject;
import com.prisavo.wae.WaeWebView;
import com.prisavo.wae.jsobject.WAE.MessageManager;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

/**
 * this object can create a WebView Object 
 */
public class WaePopupWebView extends WaePersistentJsObject{
	private static final String WEBVIEW_TAG="WaeWebView_TAG";
	/**
	 * Static, so popups made by different instances share one namespace of names.
	 */
	private static volatile Hashtable<String, AliasView> aliasViews = new Hashtable<String, AliasView>();
	@Override
	protected void init() {
	}
	public void show() {
	}
	public void hide(){
		
	}
	public void move(int x,int y,int w,int h){
		
	}
	/**
	 * Returns true when the container's WebView had history and the step was taken or handed to
	 * script; false when it had none, in which case the container is detached and its WebView
	 * destroyed, or when the container holds no tagged WebView.
	 */
	public static boolean webViewGoBack(View rootAddView){
		boolean result=false;
	    WaeWebView webview=(WaeWebView)rootAddView.findViewWithTag(WEBVIEW_TAG);
	    if(webview!=null){
      	  String temp_aliasview_name=null;
      	  for (AliasView aliasView : aliasViews.values()) {
					if(aliasView.viewGroup==rootAddView){
						temp_aliasview_name=aliasView.aliasName;
						break;
					}
				}
      		if(webview.canGoBack()){
      			// An unregistered container navigates back itself; a registered one leaves the
      			// step to script code by sending GoBack to its creator.
      			if(temp_aliasview_name==null||!aliasViews.containsKey(temp_aliasview_name)){
      				System.err.println("webview goback ");
      				webview.goBack();
      			}else{
      				System.err.println("Js Handle back ");
          			AliasView aliasView=aliasViews.get(temp_aliasview_name);
          			MessageManager.sendMessage(aliasView.createBy.view, aliasView.createBy.objectId, "GoBack");
      			}
      			result=true;
      		}else{
              	//销毁
      			if(temp_aliasview_name!=null){
      				// Dropping the entry first lets a later createWebView with the same name build
      				// a fresh popup instead of only answering Created.
      				if(aliasViews.containsKey(temp_aliasview_name)){
      				AliasView aliasView=aliasViews.remove(temp_aliasview_name);
      				Log.e("wae","----"+webview.toString());
          			MessageManager.sendMessage(aliasView.createBy.view, aliasView.createBy.objectId, "Destory");
      				}
      			}
      			// Runs for registered and unregistered containers alike; the popup cannot be shown
      			// again afterwards.
      			webview.activity.getRootView().removeView(rootAddView);
      			webview.destroy();
      			result=false;
      		} 
	    }
	    return result;
	}
	private long animationDuration=500;
	/**
	 * Returns false when the name already has a live popup, after re-sending Created, and true
	 * once a build is queued on the UI thread; the popup exists only when the Created message that
	 * follows the build arrives. An entry whose WebView is gone or disabled is dropped and
	 * rebuilt.
	 */
	public boolean createWebView(final String name,final String url,final int x,final int y,final int width,final int height){
    	AliasView aliasView = aliasViews.get(name);
    	if(aliasView!=null){
					WaeWebView waeWebView=(WaeWebView)aliasView.viewGroup.findViewWithTag(WEBVIEW_TAG);
					if(waeWebView==null||!waeWebView.isEnabled()){//当按退出键销毁窗口时
						Log.v("wae", "the  view is created , but has been removed by back key;");
						aliasViews.remove(name);
					}else{
						MessageManager.sendMessage(view, objectId, "Created",name);
						return false;
					}
			}
    	
    	view.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A second create of the name, queued before the first was built, finds it built.
					if(aliasViews.get(name)!=null){
						MessageManager.sendMessage(view, objectId, "Created",name);
						return;
					}
					AbsoluteLayout absoluteLayout =new AbsoluteLayout(view.activity);
		      absoluteLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
					WaeWebView newWebView=new WaeWebView(view.activity);
					WaeWebView.aliases.put(name, newWebView);
					newWebView.setTag(WEBVIEW_TAG);
					// A positive width with non-negative height places the WebView at x, y and
					// makes the container the activity's topView; width 0 or height -1, for
					// example, give a zero-size background WebView that loads no network images.
					if(width>0&&height>=0){
						newWebView.setLayoutParams(new AbsoluteLayout.LayoutParams(width,height, x,y));
						view.activity.topView=absoluteLayout;
					}else{
						newWebView.isForeground = false;
            Log.w("wae", "" + newWebView
                + " is run in background, pages's image will be blocked");
            newWebView.getSettings().setBlockNetworkImage(true);
						newWebView.setVisibility(View.GONE);
						newWebView.setLayoutParams(new AbsoluteLayout.LayoutParams(0,0, x,y));
					}
					
					// Both start hidden whatever the size, so a popup only appears after
					// showWebView.
					newWebView.setVisibility(View.GONE);
					absoluteLayout.setVisibility(View.GONE);
					absoluteLayout.addView(newWebView);
					view.activity.getRootView().addView(absoluteLayout);
					if(url!=null){
						newWebView.loadUrl(getFullUrl(view,url));
					}
					aliasViews.put(name, new AliasView(name,WaePopupWebView.this, absoluteLayout));
					MessageManager.sendMessage(view, objectId, "Created",name);
				}
			});
		return true;
	}
	public boolean createWebView(final String name,final int x,final int y,final int width,final int height){
		return createWebView(name, null, x, y, width, height);
	}
    /**
     * load url
     * @param name
     * @param url
     */
		public void loadUrl(final String name,final String url){
			// Loads url as given, without resolving ./ through getFullUrl; unknown names and
			// containers without the tagged WebView are ignored without a log.
			AliasView aliasView = aliasViews.get(name);
	    	if(aliasView!=null){
				final WaeWebView waeWebView=(WaeWebView)aliasView.viewGroup.findViewWithTag(WEBVIEW_TAG);
				if(waeWebView!=null){
					Log.v("wae", name + " loadUrl " + url);
					view.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							waeWebView.loadUrl(url);
						}
					});
				}
			}
		}
    /**
     * 显示WebView
     */
	public void showWebView(String name){
		showWebView(name, false);
	}
	/**
	 * withFoucs true also makes the WebView focusable in touch mode and requests focus; otherwise
	 * focus stays where it was.
	 */
	public void showWebView(final String name, final boolean withFoucs) {
		view.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AliasView aliasView = aliasViews.get(name);
				if(aliasView==null){
					Log.w("wae", "The " + name + "'s WebView isn't exist,you can't show it!");
					
				}else{
					aliasView.viewGroup.setVisibility(View.VISIBLE);
					View waeWebView=aliasView.viewGroup.findViewWithTag(WEBVIEW_TAG);
					if(waeWebView!=null){
						waeWebView.setAnimation(getAnimationSet());
						waeWebView.setVisibility(View.VISIBLE);
						if (withFoucs) {
							waeWebView.setFocusable(true);
							waeWebView.setFocusableInTouchMode(true); 
							waeWebView.requestFocus();
						}
					}
					
				}
			}
		});
	}
	/**
	 * A non-numeric string throws NumberFormatException; the new value affects only sets built by
	 * later getAnimationSet calls.
	 */
	public void setAnimationDuration(String milliSecond) {
		animationDuration = Long.parseLong(milliSecond);
	}
	/**
	 * Fresh set per call: the view slides up from one parent-height below into place while fading
	 * from half to full opacity, both over animationDuration.
	 */
	public AnimationSet getAnimationSet() {
		AnimationSet animationSet=new AnimationSet(true);
		TranslateAnimation translateAnimation=new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_PARENT, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(animationDuration);
		AlphaAnimation alphaAnimation=new AlphaAnimation(0.5f, 1.0f);
		alphaAnimation.setDuration(animationDuration);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(translateAnimation);
		animationSet.setDuration(animationDuration);
		return animationSet;
	}
    /**
     * 隐藏WebView
     * @param name
     */
	public void hideWebView(final String name) {
		// Only the container is hidden; showWebView sets both it and the WebView visible again.
		view.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AliasView aliasView = aliasViews.get(name);
				if(aliasView==null){
					Log.w("wae", "The " + name + "'s WebView isn't exist,you can't hide it!");
				}else{
					aliasView.viewGroup.setVisibility(View.GONE);
				}
			}
		});
	}
    /**
     * delete a WebView ,cleanly everything!
     * @param name
     */
	public void removeWebView(final String name) {
		view.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AliasView aliasView = aliasViews.get(name);
				if(aliasView==null){
					Log.w("wae", "The " + name + "'s WebView isn't exist,you can't remove it!");
				}else{
					// Order: detach from the root, drop the name, clear the container's children and
					// destroy its WebView, then give focus back to the host view.
					view.activity.getRootView().removeView(aliasView.viewGroup);
					aliasViews.remove(name);
					aliasView.destory();
					view.requestFocusByForce();
				}
			}
		});
	}
    /*
     * clean cache
     */
	public void cleanCache(final String name) {
		view.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AliasView aliasView = aliasViews.get(name);
				if(aliasView!=null&&aliasView.createBy!=null&&aliasView.createBy.view!=null){
					aliasView.createBy.view.clearCache(true);
				}
			}
		});
	}
    /*
     * clean history
     */
	public void cleanHistory(final String name) {
		view.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AliasView aliasView = aliasViews.get(name);
				// The guard looks at the creator, but the history cleared is that of the popup's
				// own tagged WebView.
				if(aliasView!=null&&aliasView.createBy!=null&&aliasView.createBy.view!=null){
					((WebView) aliasView.viewGroup.findViewWithTag(WEBVIEW_TAG)).clearHistory();
				}
			}
		});
	}
	 public String getFullUrl(WebView webview,String url){
		  if(webview!=null&&url.startsWith("./")){
			  String beforeUrl=webview.getUrl();
			  if(beforeUrl!=null){
				  url=beforeUrl.substring(0, beforeUrl.lastIndexOf("/"))+url.substring(1);
			  }
		  }
		  return url;
	}
	
	/**
	 * Ties a popup name to its container and to the WaePopupWebView whose view and objectId
	 * receive its messages.
	 */
	private class AliasView{
		String aliasName;
		boolean isDaemon;
		WaePopupWebView createBy;
		ViewGroup viewGroup;
		/**
		 * The WebView is looked up before removeAllViews, after which the tag search would no
		 * longer find it. A second call does nothing because viewGroup is null after the first.
		 */
		public void destory(){
			aliasName=null;
			if(viewGroup!=null){
				WaeWebView waeWebView=(WaeWebView)viewGroup.findViewWithTag(WEBVIEW_TAG);
				if(viewGroup.getParent()!=null){
					((ViewGroup)viewGroup.getParent()).removeView(viewGroup);
				}
				viewGroup.destroyDrawingCache();
				viewGroup.removeAllViews();
				viewGroup=null;
				// The WebView goes too, with every name it can be found by.
				if(waeWebView!=null){
					// Removing through the values view deletes every alias name that points at
					// this WebView.
					WaeWebView.aliases.values().removeAll(Collections.singleton(waeWebView));
					waeWebView.destroy();
				}
			}
		}
		public AliasView(String aliasName,WaePopupWebView createBy,ViewGroup view) {
			super();
			this.aliasName = aliasName;
			this.createBy = createBy;
			this.viewGroup=view;
		}
		public AliasView(String aliasName,boolean isDaemon,WaePopupWebView createBy,ViewGroup view) {
			super();
			this.aliasName = aliasName;
			this.isDaemon = isDaemon;
			this.createBy = createBy;
			this.viewGroup=view;
		}
	}
	@Override
	public void destory() {
		super.destory();
		// Posted to the UI thread because the containers are views. Since the map is static, this
		// detaches and destroys popups made by every instance.
		view.activity.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				 for (Map.Entry<String, AliasView> iterable_element : aliasViews.entrySet()) {
					 iterable_element.getValue().destory();
				 }
				aliasViews.clear();
			}
		});
	}
}
