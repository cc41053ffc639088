package com.prisavo.motv_appinstaller2;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's installer back end (forced install/upgrade tasks; not available here).
 * handleAll only logs and returns.
 */
public class ForceHandlerUtil {
	private static final String TAG = "ForceHandlerUtil";

	public ForceHandlerUtil() {
	}

	public void handleAll(Context context) {
		Log.i(TAG, "handleAll (stand-in): no forced tasks for " + context.getPackageName());
	}
}
