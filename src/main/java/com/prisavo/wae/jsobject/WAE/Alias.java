/*
 * Registers this object's web view under a global name and lets script in one view reach the Alias
 * object of another named view, to send it events, run script in it and get a reply. find resolves
 * a name through WaeWebView.aliases to a view, then takes the Alias kept in that view's persistent
 * object pool under the same interface name, so the target view must have called setAlias first.
 * exec(name, jscode) records the caller as _sourceAlias, and _setReturn later sends the reply back
 * to it. monitorSpecifixWebView forwards page status events from a monitored view as messages to
 * this object.
 */
package com.prisavo.wae.jsobject.WAE;

import android.util.Log;

import com.prisavo.wae.WaeAbstractJsObject;
import com.prisavo.wae.WaeWebView;

public class Alias extends WaeAbstractJsObject {

	Alias _sourceAlias;
	String _savedJscode;

	@Override
	protected void init() {

	}

	public void setAlias(String name) {
		Log.d("wae", "setAlias " + name + " --- " + this.view);
		// Pooling this instance under its interface name is what lets find, called from another
		// view, get back this exact object.
		view.jsObjectHelper.persistentObjectPool.put(JsInterfaceName, this);
		// The name is tied to the view, not to this object; find reaches the object through the
		// pool registered on the line above.
		WaeWebView.aliases.put(name, this.view);
	}

	public boolean isExist(String name) {
		Log.d("wae", "setAlias " + name);
		return WaeWebView.aliases.containsKey(name);
	}

	public Alias find(String name) {
		Log.d("wae", "find " + this.view);
		WaeWebView theview = WaeWebView.aliases.get(name);
		if (theview == null) {
			Log.v("wae", "can not send event to another alias object, since the view is not exist!");
			return null;
		}
		// The lookup uses this object's own interface name, so it only finds objects of the same
		// interface in the target view.
		WaeAbstractJsObject theObj = theview.jsObjectHelper.persistentObjectPool.get(this.JsInterfaceName);

		if (theObj instanceof Alias) {
			Alias theAlias = (Alias) theObj;
			// Rejects a pooled object bound to a different view than the one found by name, so
			// messages never go to the wrong page.
			if (theAlias.view != theview) {
				Log.v("wae", "the dest object can not get the correct view object!");
				return null;
			}

			return theAlias;
		}
		return null;
	}

	// send to the current alias object
	public boolean fireEvent(String type, String eventstr) {
		// Sends the event to the page of this object's own view, tagged with this object's id.
		MessageManager.sendMessage(view, this.objectId, type, eventstr);
		return true;
	}

	// send to the dest alias object
	public boolean fireEvent(String name, String type, String eventstr) {
		Alias theAlias = this.find(name);
		if (theAlias == null)
			return false;
		theAlias.fireEvent(type, eventstr);
		return true;
	}

	public boolean exec(String jscode) {
		_savedJscode = jscode;
		Log.v("wae", "Js Code:" + jscode);

		Log.v("wae", this.objectId + "-->" + this);
		// Execution is asynchronous, so true means only that the code was queued, not that it ran.
		view.execScriptLineAsync(_savedJscode);

		return true;
	}

	
	
	public boolean exec(String name, String jscode) {
		
		Alias theAlias = this.find(name);
		if (theAlias == null)
			return false;
		// Set before running the code so script in the target view can call _setReturn and reach
		// the caller.
		theAlias._sourceAlias = this;
		theAlias.exec(jscode);
		return true;
	}


	/**
	 * Returns the last code passed to exec, or null if exec was never called.
	 */
	public String _getjscode() {
		return _savedJscode;
	}
	
	public void _setReturn(String returnstr) {
		// Requires that exec(name, jscode) from another Alias ran first; it reads _sourceAlias,
		// which only that call sets.
		MessageManager.sendMessage(this._sourceAlias.view, this._sourceAlias.objectId, "return", returnstr);
	}

	public boolean isCanbeMonitored() {
		return this.view.isCanbeMonitored();
	}

	public void setCanbeMonitored(boolean canbeMonitored) {
		this.view.setCanbeMonitored(canbeMonitored);
	}

	public boolean monitorSpecifixWebView(String aliasname) {
		
		System.out.println("monitorSpecifixWebView" + aliasname);
		WaeWebView otherWebView = WaeWebView.aliases.get(aliasname);
		if (otherWebView != null) {
			// A view must opt in through setCanbeMonitored(true) before another view may monitor
			// it.
			if (!otherWebView.isCanbeMonitored()) {
				Log.w("wae", "The name of " + aliasname + "  waeWebView does allow to be monitored ");
				return false;
			}
			otherWebView.addWeaWebView2MonitoredList(view);
		} else {
			Log.w("wae", "The alias:" + aliasname + " designated WebView does not exist ");
			return false;
		}

		// Only the three page status values below become messages; any other status is dropped.
		this.view.initWebViewStatusBroadcast(new WaeWebView.IStatusInfoBroadcast(){
		
			@Override
			public void send(WaeWebView.WebViewStatus webViewStatus, String info) {
				switch (webViewStatus) {
				case PageStarted:
					MessageManager.sendMessage(view, Alias.this.objectId, "PageStarted",info);
					break;
				case PageFinished:
					MessageManager.sendMessage(view, Alias.this.objectId, "PageFinished",info);
					break;
				case ProgressChanged:
					MessageManager.sendMessage(view, Alias.this.objectId, "ProgressChanged",info);
					break;
					
				default:
					break;
				}
				
			}});
		
		return true;
	}
}
