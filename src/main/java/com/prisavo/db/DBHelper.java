/*
 * Stores string records as key/value rows in SQLite. get and put work on whichever table and value
 * column the caller names, so the DAO and util classes pick the table and column while sharing one
 * helper. getInstance builds that helper.
 */
package com.prisavo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用内唯一的数据库 prisavo_data.db: data_params、device_info、properties 三张 key/value 表.
 * 每个进程只有一个实例 (getInstance), SQLiteDatabase 自身可多线程共用.
 */
public class DBHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "prisavo_data.db";
	private static final int DB_VERSION = 1;

	public static final String TABLE_DATA_PARAMS = "data_params";
	public static final String TABLE_DEVICE_INFO = "device_info";
	public static final String TABLE_PROPERTIES = "properties";

	public static final String COLUMN_KEY = "key";
	public static final String COLUMN_VALUE = "value";
	public static final String COLUMN_STATUS_DETAIL_INFO = "status_detail_info";

	/**
	 * Shared by every caller in the process and swapped only inside the synchronized getInstance.
	 */
	private static DBHelper instance;
	private Context mContext;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	/**
	 * 进程内唯一的实例 (只有 Application 换了, 即测试中, 才重建).
	 */
	public static synchronized DBHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		// Compared by reference. A helper built for a different application context is closed and
		// replaced, so callers never get one bound to an earlier context.
		if (instance == null || instance.mContext != app) {
			if (instance != null) {
				instance.close();
			}
			instance = new DBHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The key is the primary key, so each table holds at most one row per key.
		db.execSQL("CREATE TABLE " + TABLE_DATA_PARAMS + " (" + COLUMN_KEY + " TEXT PRIMARY KEY, "
				+ COLUMN_VALUE + " TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_DEVICE_INFO + " (" + COLUMN_KEY + " TEXT PRIMARY KEY, "
				+ COLUMN_STATUS_DETAIL_INFO + " TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_PROPERTIES + " (" + COLUMN_KEY + " TEXT PRIMARY KEY, "
				+ COLUMN_VALUE + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 读取 table 中 key 对应的 column 值, 没有时返回 null.
	 */
	public String get(String table, String column, String key) {
		// Also opens the file on first use, which runs onCreate when the tables do not exist yet.
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.query(table, new String[] { column }, COLUMN_KEY + "=?", new String[] { key }, null,
				null, null);
		try {
			if (c.moveToFirst()) {
				return c.getString(0);
			}
			return null;
		} finally {
			c.close();
		}
	}

	/**
	 * 写入 (有则覆盖) table 中 key 对应的 column 值.
	 */
	public void put(String table, String column, String key, String value) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_KEY, key);
		values.put(column, value);
		// Replace deletes any row with the same key first, so putting "a"="1" and then "a"="2"
		// leaves one row that holds "2".
		getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
