/*
 * Plain holder whose statusDetailInfo carries the text kept in the status_detail_info column.
 */
package com.prisavo.db.domain;

/**
 * device_info 表的一行: 设备信息名与其内容.
 */
public class DeviceInfo {
	public String key;
	public String statusDetailInfo;

	public DeviceInfo(String key, String statusDetailInfo) {
		this.key = key;
		this.statusDetailInfo = statusDetailInfo;
	}
}
