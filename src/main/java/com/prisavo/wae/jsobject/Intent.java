/*
 * Lets page script launch activities, services, the browser, a video player and settings screens.
 * A pending intent is built in steps: setIntentAction or setIntentComponent (or the deprecated
 * create overloads) replaces startIntent, addData adds string extras to it, and the no-argument
 * startActivity or startService sends it. Overloads that take names build a fresh intent on each
 * call and leave startIntent unchanged. The settings helpers try one intent first and pick a
 * fallback by platform version.
 */
package com.prisavo.wae.jsobject;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.prisavo.tools.component.ActivityIntentUtil;
import com.prisavo.wae.WaeSingletonJsObject;

public class Intent extends WaeSingletonJsObject {
	/**
	 * Null until setIntentAction or setIntentComponent is called; while it is null, both
	 * no-argument start methods return without acting.
	 */
	private android.content.Intent startIntent = null;

	@Override
	protected void init() {

	}

	/**
	 * 通过包名称和class类名称启动应用程序activity
	 * @param packageName
	 * @param classname
	 */
	public boolean startActivity(String packageName, String classname) {
		android.content.Intent startIntent = new android.content.Intent();
		startIntent.setComponent(new ComponentName(packageName, classname));
		// The boolean result comes from ActivityIntentUtil, which receives the package and class
		// names.
		return ActivityIntentUtil.startActivity(view.activity, packageName, classname);
	}
	
	/**
	 * 启动服务
	 */
	public void startService(){
		if (startIntent == null) {
			return;
		}
		// an intent with only an action goes to the service that answers it, named explicitly
		if (startIntent.getComponent() == null) {
			ResolveInfo info = view.activity.getPackageManager().resolveService(startIntent, 0);
			if (info == null) {
				return;
			}
			// Setting the class makes the intent explicit, which Android 5.0 and later require for
			// startService.
			startIntent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
		}
		view.activity.startService(startIntent);
	}

	/**
	 * 启动服务
	 * 
	 * @param packageName
	 * @param classname
	 */
	public void startService(String packageName, String classname) {
		android.content.Intent startIntent = new android.content.Intent();
		startIntent.setComponent(new ComponentName(packageName, classname));
		view.activity.startService(startIntent);
	}
	
	/**
	 * 暂时未实现
	 */
	public Object bind(){
		return null;
	}

	public void setIntentAction(String action) {
		startIntent = new android.content.Intent(action);
	}

	public void setIntentComponent(String packageName, String className) {
		startIntent = new android.content.Intent();
		startIntent.setComponent(new ComponentName(packageName, className));
	}

	public void addData(String key, String data) {
		System.out.println("addData， key is "+key + "data is "+ data);
		// Must follow setIntentAction or setIntentComponent, because startIntent starts out null;
		// an extra added under an existing key replaces that key's value.
		startIntent.putExtra(key, data);
	}
	
	/**
	 * 启动Activity
	 */
	public boolean startActivity() {
		if (startIntent == null) {
			return false;
		}
		// With CLEAR_TOP, if the target is already in the task, the activities above it are
		// finished; the flag stays on startIntent for later calls.
		startIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return ActivityIntentUtil.startActivity(view.activity, startIntent);
	}
	
	/**
	 * Starts an Activity
	 * 
	 * @param packageName：包名
	 */
	@Deprecated
	public boolean startActivity(String packageName) {
		return startAppWithPackageName(packageName);
	}
	
	public boolean startAppWithPackageName(String packageName){
		return ActivityIntentUtil.startActivity(view.activity, packageName);
	}
	
	/**
	 * 已弃用用setIntentAction(String action)代替
	 * @param action
	 */
	@Deprecated
	public void create(String action) {
		setIntentAction(action);
	}
	
	/**
	 * 已弃用，使用setIntentComponent(String packageName,String className))代替
	 * @param packageName
	 * @param className
	 */
	@Deprecated
	public void create(String packageName, String className) {
		setIntentComponent(packageName, className);
	}
	
	/**
	 * 通过Url地址启动浏览器
	 * @param url地址
	 */
	public void startBrowser(String url){
		Uri uri = Uri.parse(url);    
		// Started directly on the activity, so if no app handles the URI, Android throws
		// ActivityNotFoundException.
		android.content.Intent intent = new android.content.Intent("android.intent.action.VIEW",uri);         
		view.activity.startActivity(intent);  
	}
	
	/**
	 * 通过Url地址启动播放器
	 * @param url 视频url
	 * @param packageName 
	 * @param className
	 */
	public void startVideoPlayer(String url,String packageName,String className){
		android.content.Intent i = new android.content.Intent();
		// Explicit package and class, with the URL passed as the intent's data.
		i.setClassName(packageName, className);
		Uri uri = Uri.parse(url);    
		i.setData(uri);    
		view.activity.startActivity(i);  
	}
	
	public static boolean checkApp(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// With GET_UNINSTALLED_PACKAGES, a package that was removed but kept its data also
			// counts as found; NameNotFoundException means absent.
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	public void gotoWifiSettings() {
		android.content.Intent talmefenNetSettingIntent = new android.content.Intent();
		talmefenNetSettingIntent.setAction("android.settings.TVA_WIFI_SETTINGS");
		talmefenNetSettingIntent.addCategory("android.intent.category.DEFAULT");
		// The custom action is tried first, and the helper's false result triggers the fallback.
		if(!ActivityIntentUtil.startActivity(view.activity, talmefenNetSettingIntent)) {
			// On API 14 and above the standard Wi-Fi settings action is used; otherwise the
			// settings class is named explicitly.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				android.content.Intent intent = new android.content.Intent("android.settings.WIFI_SETTINGS");
				ActivityIntentUtil.startActivity(view.activity, intent);
			} else {
				ActivityIntentUtil.startActivity(view.activity, "com.android.settings", "com.android.settings.WirelessSettings");
			}
		}
	}
	
	public void getEthernetSettings() {
		// Opens the settings class directly, with no version check or fallback.
		ActivityIntentUtil.startActivity(view.activity, "com.android.settings", "com.android.settings.EthernetSettings");
	}
	
	public void gotoTimeSettings(){
		// Same version split as the Wi-Fi fallback: an action on API 14 and above, an explicit
		// class below that.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			android.content.Intent intent = new android.content.Intent("android.settings.DATE_SETTINGS");
			intent.addCategory("android.intent.category.DEFAULT");
			ActivityIntentUtil.startActivity(view.activity, intent);
		}else{
			ActivityIntentUtil.startActivity(view.activity, "com.android.settings", "com.android.settings.DateTimeSettings");
		}
	}
	
	public void gotoDisplaySettings(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			android.content.Intent intent = new android.content.Intent("android.settings.DISPLAY_SETTINGS");
			intent.addCategory("android.intent.category.DEFAULT");
			ActivityIntentUtil.startActivity(view.activity, intent);
		} else {
			ActivityIntentUtil.startActivity(view.activity, "com.android.settings", "com.android.settings.DisplaySettings");
		}
	}
}
