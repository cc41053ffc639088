/*
 * Maps device_info rows to DeviceInfo objects through the shared DBHelper. find reads a key's
 * detail text and wraps it, and save writes an object back, overwriting any earlier row.
 */
package com.prisavo.db.dao;

import android.content.Context;

import com.prisavo.db.DBHelper;
import com.prisavo.db.domain.DeviceInfo;

/**
 * 全局设备信息 (device_info 表) 的读写, 与 DeviceInfoContentProviderUtil 共用同一张表.
 */
public class GlobalDeviceInfoDAO {
	private DBHelper mHelper;

	private GlobalDeviceInfoDAO(Context context) {
		mHelper = DBHelper.getInstance(context);
	}

	/**
	 * 数据都在进程共用的 DBHelper 中, 每次取得的对象都读写同一张表.
	 */
	public static GlobalDeviceInfoDAO getGlobalDeviceInfoDAO(Context context) {
		return new GlobalDeviceInfoDAO(context);
	}

	/**
	 * @return 设备信息, 没有时返回 null
	 */
	public DeviceInfo find(String key) {
		String value = mHelper.get(DBHelper.TABLE_DEVICE_INFO, DBHelper.COLUMN_STATUS_DETAIL_INFO, key);
		return value == null ? null : new DeviceInfo(key, value);
	}

	/**
	 * 保存设备信息, 同名信息被覆盖.
	 */
	public void save(DeviceInfo info) {
		// A null statusDetailInfo is stored as a null value, which find then reports the same as a
		// missing row.
		mHelper.put(DBHelper.TABLE_DEVICE_INFO, DBHelper.COLUMN_STATUS_DETAIL_INFO, info.key, info.statusDetailInfo);
	}
}
