/*
 * Lets page script manage the key codes the hosting view listens for, and delivers key events back
 * to the page. The list lives on the view as listenerKeys; init creates it lazily, and add and
 * remove call init first, while remove and clear set it back to null once it is empty.
 * sendKeyEvent is static and uses the most recently constructed instance, recorded by the
 * constructor, to post a KeyEvent message tagged with that instance's object id.
 */
package com.prisavo.wae.jsobject;

import android.util.Log;

import com.prisavo.wae.WaePersistentJsObject;
import com.prisavo.wae.jsobject.WAE.MessageManager;

import java.util.ArrayList;

/**
 *  按键事件监听：维护视图的监听按键列表，并把按键事件发送给页面。
 */
public class EventListener extends WaePersistentJsObject{
	
	/**
	 * The last instance constructed; the static sendKeyEvent relies on it.
	 */
	static private EventListener eventListener = null;
	@Override
	protected void init() {
		if(view.listenerKeys == null)
			view.listenerKeys = new ArrayList<Integer>(4);

	}
	
	public EventListener(){
		eventListener = this;
	}
	/**
	 * 添加新键的事件
	 */
	public void add(String keyCode) {
		init();
		// The code is trimmed and parsed, so " 19 " adds 19; non-numeric text throws
		// NumberFormatException, and duplicates are kept.
		view.listenerKeys.add(Integer.parseInt(keyCode.trim()));
	}
	/**
	 * 移除新键的事件
	 */
	public void remove(String keyCode) {
		init();
		// 按值移除，而不是按下标移除
		view.listenerKeys.remove(new Integer(keyCode.trim()));
		// Resetting an empty list to null keeps null as the single "no keys" state, matching
		// clear.
		if(view.listenerKeys.isEmpty()) {
			view.listenerKeys = null;
		}
	}
	/**
	 * 清除所有的事件监听
	 */
	public void clear() {
		if(view.listenerKeys != null){
			view.listenerKeys.clear();
			view.listenerKeys = null;
		}
	}
	
	private void sendKeyEventInner(int keyCode) {
		Log.d("TAG", "sendKeyEventInner");
		MessageManager.sendMessage(view, objectId, "KeyEvent", keyCode);
	}
	public static void sendKeyEvent(int keyCode)
	{
		System.out.println("EventListener sendKeyEvent"+keyCode);
		eventListener.sendKeyEventInner(keyCode);
	}
}
