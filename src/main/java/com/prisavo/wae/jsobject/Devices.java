/*
 * Exposes device and display facts to page script as strings or numbers: screen and root-view
 * sizes as JSON text with width and height keys, build and time-zone values, uptime, and stored
 * device records. Most getters reach the platform through the hosting view's activity. Three
 * getters read keyed records through the global device-info DAO and return an empty string when a
 * record is absent. One method writes a name through a content-provider helper under the same key
 * that getTalmefenDeviceName reads.
 */
package com.prisavo.wae.jsobject;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TableLayout;

import com.prisavo.db.dao.GlobalDeviceInfoDAO;
import com.prisavo.db.domain.DeviceInfo;
import com.prisavo.tools.data.DeviceInfoContentProviderUtil;
import com.prisavo.wae.WaeAbstractJsObject;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 硬件设备信息：屏幕尺寸、系统版本、设备ID等。
 */

public class Devices extends WaeAbstractJsObject{

	public static final String TAG = "Device";
	/**
	 * Static cache of the JSON built by getSystemDisplayInfo, shared by every instance; it is null
	 * until the first call and nothing in this class resets it.
	 */
	private static String screenInfo =null;
	public static String waeVersion = "1.3.0";
	public static String platform = "Android";
	public static String uuid;

	@Override
	protected void init() {

	}
	/**
	 * 获取系统设备的屏幕信息，包括width和height两个属性
	 */
	public String getSystemDisplayInfo(){
		
		// The display is measured only once per process, so later calls return the first result
		// even if the display metrics change afterwards.
		if(screenInfo==null){
			DisplayMetrics dm = new DisplayMetrics();  
			// getMetrics fills dm with the default display's size in pixels.
			view.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("width", dm.widthPixels);
				jsonObject.put("height", dm.heightPixels);
			} catch (JSONException e) {
				// If a put fails, the partly filled object is still serialized and cached.
				e.printStackTrace();
			}
			screenInfo = jsonObject.toString();
		}
		return screenInfo;
	}
	
	/**
	 * 获取应用程序的屏幕信息，包括width和height两个属性
	 */
	public String getAppDisplayInfo(){
		
		JSONObject jsonObject = new JSONObject();
		try {
			// Read at call time and not cached, so the result follows the root view's current
			// layout.
			jsonObject.put("width", view.activity.getRootView().getWidth());
			jsonObject.put("height", view.activity.getRootView().getHeight());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	/**
	 * 获取全屏应用的尺寸信息，包括width和height两个属性
	 */
	public String getFullScreenViewSizeInfo(){
		
		JSONObject jsonObject = new JSONObject();
		View fullScreenView = new View(view.activity);
		fullScreenView.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.FILL_PARENT));
		fullScreenView.setVisibility(View.GONE);
		try {
			// The JSON carries the root view's current width and height, so the result matches
			// getAppDisplayInfo.
			jsonObject.put("width", view.activity.getRootView().getWidth());
			jsonObject.put("height", view.activity.getRootView().getHeight());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}
	
	/**
	 * 获取状态栏高度
	 */
	public int getStatusBarHeight(){
		// 25 times the display density, rounded up: density 1.5 gives 37.5, returned as 38;
		// density 1.0 gives 25.
		return (int)Math.ceil(25 * view.activity.getResources().getDisplayMetrics().density);
	}

	public String getOSPlatform() {
		return platform;
	}

	public String getWaeVersion() {
		return waeVersion;
	}

	public String getUuid() {
		// Reads ANDROID_ID from secure settings through the activity's resolver on every call.
		String uuid = Settings.Secure.getString(view.activity.getContentResolver(),
                Settings.Secure.ANDROID_ID); 
		return uuid;
	}
	
	public String getModel() {
		String model = android.os.Build.MODEL;
    	return model;
	}
	public String getProductName() {
		String productname = android.os.Build.PRODUCT;
    	return productname;
	}
	public String getOSVersion() {
		String osversion = android.os.Build.VERSION.RELEASE;
    	return osversion;
	}
	/**
	 * 获取SDK版本
	 */
	public int getSDKVersion() {
		int sdkversion = android.os.Build.VERSION.SDK_INT;
		return sdkversion;
	}
	
	public String getTimeZoneID() {
		TimeZone tz = TimeZone.getDefault();
		return tz.getID();
	}
	
	/**
	 * 设备开机到当前时间(millis)
	 */
	public Long getElapsedRealtime(){
		// Milliseconds since boot, including time spent in deep sleep, boxed as a Long.
		return SystemClock.elapsedRealtime();
	}

	public String getTalmefenDeviceID() {
		// The record is looked up by key, and its statusDetailInfo holds the value that is
		// returned.
		DeviceInfo di = GlobalDeviceInfoDAO.getGlobalDeviceInfoDAO(view.activity).find("TALMEFEN_DEVICE_ID_NAME");
		if (di == null) {
			Log.w("wae", "can't find the talmefen devices id");
			return "";
		}
		return di.statusDetailInfo;
	}
	
	/**
	 * 获取LocalBoss提供的设备ID
	 */
	public String getLocalBossDeviceId() {
		ContentResolver cr = view.activity.getContentResolver();
		// The query passes no projection, selection or sort order; the provider decides the
		// columns.
		Cursor c = cr.query(Uri.parse("content://com.talmefen.db.localboss.providers/deviceid"), null, null, null, null);
		
		// A null cursor means the provider could not be queried, so an empty string is returned.
		if(c == null) {
			return "";
		}
		
		try {
			// Only the first row's first column is returned; a cursor with no rows falls through
			// to the empty string, and finally closes the cursor on both paths.
			while(c.moveToNext()) {
				String id = c.getString(0);
				return id;
			}
		} finally {
			if(c != null) {
				c.close();
			}
		}
		
		return "";
	}
	
	/**
	 * 获取用户自己定义的电视的名字
	 */
	public String getTalmefenDeviceName() {
		DeviceInfo di = GlobalDeviceInfoDAO.getGlobalDeviceInfoDAO(view.activity).find("TALMEFEN_DEVICE_UNIQUENESS_NAME");
		if (di == null) {
			Log.w("wae", "can't find the talmefen devices name");
			return "";
		}
		return di.statusDetailInfo;
	}

	public void saveTalmefenDeviceName(String name) {
		// Stores the name under the key that getTalmefenDeviceName looks up.
		DeviceInfoContentProviderUtil.getDeviceInfoContentProviderUtil(view.activity).putString("TALMEFEN_DEVICE_UNIQUENESS_NAME", name);
	}

	public String getTalmefenRemoteControlStatus() {
		DeviceInfo di = GlobalDeviceInfoDAO.getGlobalDeviceInfoDAO(view.activity).find("TALMEFEN_REMOTE_CONTROL_STATUS_NAME");
		if (di == null) {
			Log.w("wae", "can't find the talmefen remote control status ");
			return "";
		}
		return di.statusDetailInfo;
	}

	
}
