/*
 * Reads and writes data_params rows through the shared DBHelper. After each save it notifies the
 * content observers of DATA_PARAMS_URI, so anything registered on that Uri learns that the table
 * changed.
 */
package com.prisavo.db.server;

import android.content.Context;
import android.net.Uri;

import com.prisavo.db.DBHelper;
import com.prisavo.db.domain.DataParams;

/**
 * data_params 表的读写; 写入后通知 content://com.talmefen.db.providers/data_params 的观察者.
 */
public class DataParamsServiceBean {
	public static final Uri DATA_PARAMS_URI = Uri.parse("content://com.talmefen.db.providers/data_params");

	private Context mContext;
	private DBHelper mHelper;

	public DataParamsServiceBean(Context context) {
		mContext = context;
		mHelper = DBHelper.getInstance(context);
	}

	/**
	 * 保存参数, 同名参数被覆盖.
	 */
	public void save(DataParams params) {
		mHelper.put(DBHelper.TABLE_DATA_PARAMS, DBHelper.COLUMN_VALUE, params.key, params.value);
		// Runs after the write has returned, so an observer that reacts by calling find already
		// sees the new value.
		mContext.getContentResolver().notifyChange(DATA_PARAMS_URI, null);
	}

	/**
	 * @return 参数, 没有时返回 null
	 */
	public DataParams find(String key) {
		String value = mHelper.get(DBHelper.TABLE_DATA_PARAMS, DBHelper.COLUMN_VALUE, key);
		return value == null ? null : new DataParams(key, value);
	}
}
