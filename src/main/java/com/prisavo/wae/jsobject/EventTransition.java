/*
 * Holds key-remapping state that page script edits: keysTransition maps an input key code to the
 * code delivered instead, and mCombinationKey holds a modifier key, where 0 means none. Both are
 * public static, so every instance and the static helpers share one table and one combination key.
 * Instance methods also set the activity's key spacing interval and can install a touch listener
 * that turns each touch-down into an OK press.
 */
package com.prisavo.wae.jsobject;

import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.prisavo.wae.WaePersistentJsObject;

import java.util.HashMap;

/**
 * 按键转换：把输入的按键映射为其他按键，并提供组合键的设置。
 */
public class EventTransition extends WaePersistentJsObject{
		
	/**
	 * Shared by every instance; putting an input key that is already present replaces its earlier
	 * mapping.
	 */
	public static final HashMap<Integer, Integer> keysTransition   = new HashMap<Integer, Integer>(6);
	
	/**
	 * 是否打开kongshu 的手势触屏功能 
	 */
	private boolean kongshuTransform = false;
	
	/**
	 * 组合键 
	 */
	public static int mCombinationKey = 0;
	
	private long beforeTime=0;
	private long pressDuring=1000*3;
	
	
	@Override
	protected void init() {
		
	}

	
	/**
	 * 打开默认的按键转换:
	 * 上——W<br>下——S<br>左——A<br>右——D<br>确定——F
	 */
	public void openDefaultTransition() {
		keysTransition.put(KeyEvent.KEYCODE_DPAD_UP,KeyEvent.KEYCODE_W);
		keysTransition.put(KeyEvent.KEYCODE_DPAD_DOWN,KeyEvent.KEYCODE_S);
		keysTransition.put(KeyEvent.KEYCODE_DPAD_LEFT,KeyEvent.KEYCODE_A);
		keysTransition.put(KeyEvent.KEYCODE_DPAD_RIGHT,KeyEvent.KEYCODE_D);
		keysTransition.put(KeyEvent.KEYCODE_DPAD_CENTER,KeyEvent.KEYCODE_F);
		// DPAD_CENTER and ENTER both map to F.
		keysTransition.put(KeyEvent.KEYCODE_ENTER,KeyEvent.KEYCODE_F);
	}
	
	/**
	 * 添加自定义热键。添加后按键将执行mapping value
	 * @param inputKeys
	 * @param mappingKeys
	 */
	public void addKeysTransition(int[] inputKeys, int[] mappingKeys) {
		// On a length mismatch nothing is added: inputs {19, 20} with mappings {51} only log a
		// warning.
		if(inputKeys.length ==mappingKeys.length) {
		for(int i=0; i <mappingKeys.length;i++) {
			keysTransition.put(inputKeys[i], mappingKeys[i]);
		}
		}else{
			Log.w("wae", "In Class EventTransition Func addKeysTransition() inputKeys's length "
					+ " isn't equal mappingKeys's length");
		}
	}
	
	public void addKeyTransition(int mapkey,int value)
	{
		keysTransition.put(mapkey, value);
	}

	public void removeKeyTransition(int key)
	{
		// The int is autoboxed to an Integer key, so the entry is removed by key.
		keysTransition.remove(key);
	}
	
	public void clear()
	{
		keysTransition.clear();
	}

	
	/**
	 * 设置按键时间间隔
	 * @param millis
	 */
	public void setKeySpacingInterval(long millis){
		// The interval is stored on the hosting activity, not in this object.
		view.activity.mKeySpacingInterval = millis;
	}
	
	/**
	 * 判断是否打开kongshu 的手势触屏功能
	 * @return boolean
	 */
	public boolean isKongshuTransform(){
		return kongshuTransform;
	}
	
	/**
	 * 打开kongshu 的手势触屏功能
	 */
	public void setKongshuTransition(){
		kongshuTransform = true;
		// Replaces any touch listener already on the view.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// one OK for each touch: on the finger's down, not its moves and up
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// A down followed by an up makes a complete press of the centre key.
					view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
					view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
				}
				// Returning true consumes every touch event, including moves and ups, so the view
				// gets no other touch handling.
				return true;
			}
		});
	}
	
	/**
	 * 打开KONGSHU的智能手势触屏事件转换功能
	 */
	public void setKongshuSmartTransition(){
		// Only sets the flag; unlike setKongshuTransition, no touch listener is installed.
		kongshuTransform = true;
	}
	
	
	/**
	 * 关闭 kongshu 的手势触屏功能
	 */
	public void removeKongshuTransition(){
		kongshuTransform = false;
		view.setOnTouchListener(null);
	}


	/**
	 * 设置组合键
	 * @param combinationKey
	 */
	public void setCombinationKey(int combinationKey) {
		mCombinationKey = combinationKey;
	}
	
	/**
	 * 清空组合键
	 */
	public void clearCombinationKey(){
		mCombinationKey = 0;
	}
	
	/**
	 * 获得组合键的属性值
	 * 
	 */
	public int getCombinationKey(){
		return mCombinationKey;
	}
	/**
	 * 打开默认的热键:<br>
	 * 上——KeyEvent.KEYCODE_W<br>
	 * 下——KeyEvent.KEYCODE_S<br>
	 * 左——KeyEvent.KEYCODE_A<br>
	 * 右——KeyEvent.KEYCODE_D
	 */
	public static void openDefaultJsKeyTransition(){
		// Same as openDefaultTransition without the CENTER and ENTER mappings.
		keysTransition.put(KeyEvent.KEYCODE_DPAD_UP,KeyEvent.KEYCODE_W);
		keysTransition.put(KeyEvent.KEYCODE_DPAD_DOWN,KeyEvent.KEYCODE_S);
		keysTransition.put(KeyEvent.KEYCODE_DPAD_LEFT,KeyEvent.KEYCODE_A);
		keysTransition.put(KeyEvent.KEYCODE_DPAD_RIGHT,KeyEvent.KEYCODE_D);
	}

	/**
	 * 清除热键转换
	 */
	public static void clearDefaultJsKeyTransition(){
		// Clears the whole shared table, including mappings added through the instance methods.
		keysTransition.clear();
	}
	
	/**
	 * 设置默认的组合键（KeyEvent.KEYCODE_SHIFT_LEFT）
	 */
	public static void setDefaultJsCombinationKey(){
		mCombinationKey = KeyEvent.KEYCODE_SHIFT_LEFT;
	}
	/**
	 * 清除组合键，不可用
	 */
	public static void clearDefaultJsCombinationKey(){
		mCombinationKey = 0;
	}
	


}
