package com.talmefen.localboss.utils;

import java.util.UUID;

public class UUIDUtils {

	/**
	 * @return 随机 UUID 字符串 (36 个字符)
	 */
	public static String getData() {
		return UUID.randomUUID().toString();
	}
}
