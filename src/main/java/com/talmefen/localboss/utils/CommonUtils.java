/*
 * Opens the system wireless settings screen.
 */
package com.talmefen.localboss.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class CommonUtils {

	/**
	 * 打开系统网络设置 (也可从服务中调用).
	 */
	public static void openSetting(Context context) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		// NEW_TASK lets a context that is not an activity, such as a service, start the screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
