/*
 * Reads and writes strings and integers in one private SharedPreferences file, fetched by name on
 * each call.
 */
package com.talmefen.localboss.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * LocalBoss 的配置存储: 服务、两个 provider 与各界面共用同一个 SharedPreferences 文件.
 */
public class PreferencesManager {
	public static final String PREFERENCES_NAME = "com.prisavo.localboss_preferences";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void writeString(Context context, String key, String value) {
		// commit writes synchronously, so the value is stored before this returns; its success
		// flag is ignored.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static int getInteger(Context context, String key, int defValue) {
		// getInt throws ClassCastException when the key holds a string, such as one saved by
		// writeString.
		return getPreferences(context).getInt(key, defValue);
	}

	public static void writeInteger(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}
}
