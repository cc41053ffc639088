package com.prisavo.db.dao;

import android.content.Context;

import com.prisavo.db.DBHelper;
import com.prisavo.db.domain.DataParams;

/**
 * 全局参数 (data_params 表) 的读取, 与 DataParamsServiceBean 共用同一张表.
 */
public class GlobalDataParamsDAO {
	private DBHelper mHelper;

	private GlobalDataParamsDAO(Context context) {
		mHelper = DBHelper.getInstance(context);
	}

	/**
	 * 数据都在进程共用的 DBHelper 中, 每次取得的对象都读写同一张表.
	 */
	public static GlobalDataParamsDAO getGlobalDataParamsDAO(Context context) {
		return new GlobalDataParamsDAO(context);
	}

	/**
	 * @return 参数, 没有时返回 null
	 */
	public DataParams find(String key) {
		String value = mHelper.get(DBHelper.TABLE_DATA_PARAMS, DBHelper.COLUMN_VALUE, key);
		return value == null ? null : new DataParams(key, value);
	}
}
