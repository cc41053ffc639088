/*
 * Keeps string properties in the properties table through the shared DBHelper. One cached instance
 * is handed out. getPropertyContentProviderUtil rebuilds it when DBHelper has been replaced or
 * after close has dropped it, and close never touches the database.
 */
package com.prisavo.tools.data;

import android.content.Context;

import com.prisavo.db.DBHelper;

/**
 * key/value 属性存储 (properties 表), 可在多个线程中同时使用.
 */
public class PropertyContentProviderUtil {
	private static PropertyContentProviderUtil instance;

	private DBHelper mHelper;

	private PropertyContentProviderUtil(Context context) {
		mHelper = DBHelper.getInstance(context);
	}

	/**
	 * close() 之后再取得的是新的实例.
	 */
	public static synchronized PropertyContentProviderUtil getPropertyContentProviderUtil(Context context) {
		// getInstance may itself replace the helper, so comparing against its result ties the
		// cache to the current database.
		if (instance == null || instance.mHelper != DBHelper.getInstance(context)) {
			instance = new PropertyContentProviderUtil(context);
		}
		return instance;
	}

	/**
	 * @return 值, 没有时返回 null
	 */
	public String getString(String key) {
		return mHelper.get(DBHelper.TABLE_PROPERTIES, DBHelper.COLUMN_VALUE, key);
	}

	/**
	 * 写入值, 同名值被覆盖.
	 */
	public void putString(String key, String value) {
		mHelper.put(DBHelper.TABLE_PROPERTIES, DBHelper.COLUMN_VALUE, key, value);
	}

	public void remove(String key) {
		mHelper.getWritableDatabase().delete(DBHelper.TABLE_PROPERTIES, DBHelper.COLUMN_KEY + "=?",
				new String[] { key });
	}

	public void clear() {
		// A null where-clause deletes every row in the table.
		mHelper.getWritableDatabase().delete(DBHelper.TABLE_PROPERTIES, null, null);
	}

	/**
	 * 放开本实例. 数据库由整个进程共用, 这里不关闭它, 仍持有本实例的调用者也可继续使用.
	 */
	public void close() {
		synchronized (PropertyContentProviderUtil.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
