/*
 * Plain holder with public mutable fields, and nothing checks either for null.
 */
package com.prisavo.db.domain;

/**
 * data_params 表的一行: 参数名与参数值.
 */
public class DataParams {
	public String key;
	public String value;

	public DataParams(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
