package com.prisavo.wae.jsobject.WAE;

import android.util.Log;

import com.prisavo.wae.WaeWebView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Delivers events of js objects to the page: the page-init script's wae._onMessage(objectId,
 * type, [args]) calls the listeners the page registered for that object and event type.
 */
public class MessageManager {

	/**
	 * Safe from any thread: the call goes through the view's async script path, which runs it on
	 * the UI thread and drops it once the view is destroyed. An Object[] among args is spread into
	 * the argument list (see toJson).
	 */
	public static void sendMessage(WaeWebView view, int objectId, String type, Object... args) {
		if (view == null || view.jsObjectHelper == null) {
			Log.w("wae", "MessageManager: no view for event " + type + " of object " + objectId);
			return;
		}
		view.execScriptLineAsync("try{wae._onMessage(" + objectId + "," + JSONObject.quote(type) + ","
				+ toJson(args) + ");}catch(e){console.log(e);}");
	}

	/** JSON array literal of args; an element that is itself an Object[] is spread in place */
	public static String toJson(Object[] args) {
		JSONArray array = new JSONArray();
		if (args != null) {
			for (Object arg : args) {
				if (arg instanceof Object[]) {
					for (Object inner : (Object[]) arg) {
						array.put(inner);
					}
				} else {
					array.put(arg);
				}
			}
		}
		return array.toString();
	}
}
