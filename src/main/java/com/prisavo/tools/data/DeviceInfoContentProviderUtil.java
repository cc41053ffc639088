/*
 * Reads and writes raw strings in device_info through the shared DBHelper. These are the same rows
 * that GlobalDeviceInfoDAO wraps in DeviceInfo objects.
 */
package com.prisavo.tools.data;

import android.content.Context;

import com.prisavo.db.DBHelper;

/**
 * 全局设备信息的读写, 与 GlobalDeviceInfoDAO 共用 device_info 表.
 */
public class DeviceInfoContentProviderUtil {
	public static final String TALMEFEN_DEVICE_ID_NAME = "TALMEFEN_DEVICE_ID_NAME";

	private DBHelper mHelper;

	private DeviceInfoContentProviderUtil(Context context) {
		mHelper = DBHelper.getInstance(context);
	}

	public static DeviceInfoContentProviderUtil getDeviceInfoContentProviderUtil(Context context) {
		// A new object per call costs little, since each one only holds the process-wide helper.
		return new DeviceInfoContentProviderUtil(context);
	}

	/**
	 * @return 值, 没有时返回 null
	 */
	public String getString(String key) {
		return mHelper.get(DBHelper.TABLE_DEVICE_INFO, DBHelper.COLUMN_STATUS_DETAIL_INFO, key);
	}

	/**
	 * 写入值, 同名值被覆盖.
	 */
	public void putString(String key, String value) {
		mHelper.put(DBHelper.TABLE_DEVICE_INFO, DBHelper.COLUMN_STATUS_DETAIL_INFO, key, value);
	}

	public void setDeviceID(String id) {
		// Stored under one fixed key, so a later call overwrites the previous id.
		putString(TALMEFEN_DEVICE_ID_NAME, id);
	}
}
