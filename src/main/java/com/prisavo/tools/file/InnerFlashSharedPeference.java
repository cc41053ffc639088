package com.prisavo.tools.file;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Preferences kept in the app's inner flash, in two areas that never mix:
 * <ul>
 * <li>the private area "DATA" (any mode without MODE_WORLD_WRITEABLE, e.g. 1): the preferences
 * file &lt;name&gt;_DATA, MODE_PRIVATE;</li>
 * <li>the shared area "SHARED_DATA" (a mode with MODE_WORLD_WRITEABLE): the preferences file
 * &lt;name&gt;_SHARED_DATA, MODE_PRIVATE too, so no other app can read or change it.</li>
 * </ul>
 * {@link #editor} is one Editor per store: puts and removes wait in it until commit().
 */
public class InnerFlashSharedPeference {
	private static final String PRIVATE_AREA = "_DATA";
	private static final String SHARED_AREA = "_SHARED_DATA";

	/** open stores by file name, so every caller of one store shares its editor */
	private static final HashMap<String, InnerFlashSharedPeference> stores = new HashMap<String, InnerFlashSharedPeference>();
	/** the application the open stores belong to (a test host may make a new one per test) */
	private static Context storesContext = null;

	private final SharedPreferences preferences;
	public SharedPreferences.Editor editor;

	private InnerFlashSharedPeference(SharedPreferences preferences) {
		this.preferences = preferences;
		this.editor = preferences.edit();
	}

	public static synchronized InnerFlashSharedPeference getInnerFlashSharedPeference(Context context, String name, int mode) {
		Context appContext = context.getApplicationContext();
		if (storesContext != appContext) {
			stores.clear();
			storesContext = appContext;
		}
		boolean shared = (mode & Context.MODE_WORLD_WRITEABLE) != 0;
		String fileName = name + (shared ? SHARED_AREA : PRIVATE_AREA);
		InnerFlashSharedPeference store = stores.get(fileName);
		if (store == null) {
			SharedPreferences sp = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
			store = new InnerFlashSharedPeference(sp);
			stores.put(fileName, store);
		}
		return store;
	}

	/** The committed value of key, or defValue. */
	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	/** Forgets the open stores; the next getInnerFlashSharedPeference opens them afresh. */
	public static synchronized void close() {
		stores.clear();
		storesContext = null;
	}
}
