package com.prisavo.tools.component;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Starts activities and tells whether one was started, so callers can try another target.
 * The callers pass their Activity, so no FLAG_ACTIVITY_NEW_TASK is added.
 */
public class ActivityIntentUtil {
	private static final String TAG = "ActivityIntentUtil";

	/** Starts the activity packageName/className. */
	public static boolean startActivity(Context context, String packageName, String className) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(packageName, className));
		return startActivity(context, intent);
	}

	/**
	 * Starts the intent.
	 * @return true when an activity was started, false when no activity answers it
	 */
	public static boolean startActivity(Context context, Intent intent) {
		if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
			Log.w(TAG, "no activity for " + intent);
			return false;
		}
		context.startActivity(intent);
		return true;
	}

	/** Starts the app's launcher activity; false when the package is missing or has none. */
	public static boolean startActivity(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			Log.w(TAG, "no launch activity in " + packageName);
			return false;
		}
		return startActivity(context, intent);
	}
}
