package com.prisavo.tools;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * One cache for the whole process: URL -> response body of the last successful read.
 * It lives in memory and is kept in files/data_cacher.properties (UTF-8, java.util.Properties
 * form): initCacheData loads that file, saveCacheData writes it.
 */
public class DataCacher {
	private static final String TAG = "DataCacher";
	private static final String CACHE_FILE_NAME = "data_cacher.properties";

	private static DataCacher dataCacher = null;

	private final Context context;
	private final File cacheFile;
	private final HashMap<String, String> cache = new HashMap<String, String>();

	private DataCacher(Context context) {
		this.context = context;
		cacheFile = new File(context.getFilesDir(), CACHE_FILE_NAME);
	}

	/** One instance per application (a test host may make a new application per test). */
	public static synchronized DataCacher getDataCacher(Context context) {
		if (dataCacher == null || dataCacher.context != context.getApplicationContext()) {
			dataCacher = new DataCacher(context.getApplicationContext());
		}
		return dataCacher;
	}

	/** Loads the kept cache file; entries added before stay unless the file holds the same URL. */
	public synchronized void initCacheData() {
		if (!cacheFile.exists()) {
			return;
		}
		Properties props = new Properties();
		Reader reader = null;
		try {
			reader = new InputStreamReader(new FileInputStream(cacheFile), "UTF-8");
			props.load(reader);
			for (String url : props.stringPropertyNames()) {
				cache.put(url, props.getProperty(url));
			}
			Log.d(TAG, "loaded " + props.size() + " cached urls from " + cacheFile);
		} catch (IOException e) {
			Log.w(TAG, "load cache failed: " + e.getMessage());
		} finally {
			closeQuietly(reader);
		}
	}

	/** @return the cached body of the url, or null when it is not cached */
	public synchronized String getCacheData(String url) {
		return cache.get(url);
	}

	public synchronized void addCacheData(String url, String data) {
		if (url == null || data == null) {
			return;
		}
		cache.put(url, data);
	}

	/** Drops the entries that hold no usable body (empty or blank). */
	public synchronized void clearErrorCacheData() {
		Iterator<Map.Entry<String, String>> it = cache.entrySet().iterator();
		while (it.hasNext()) {
			String value = it.next().getValue();
			if (value == null || value.trim().length() == 0) {
				it.remove();
			}
		}
	}

	/** Writes the cache to its file. */
	public synchronized void saveCacheData() {
		Properties props = new Properties();
		for (Map.Entry<String, String> entry : cache.entrySet()) {
			props.setProperty(entry.getKey(), entry.getValue());
		}
		Writer writer = null;
		try {
			cacheFile.getParentFile().mkdirs();
			writer = new OutputStreamWriter(new FileOutputStream(cacheFile), "UTF-8");
			props.store(writer, null);
		} catch (IOException e) {
			Log.w(TAG, "save cache failed: " + e.getMessage());
		} finally {
			closeQuietly(writer);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
