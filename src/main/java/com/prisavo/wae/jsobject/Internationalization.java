package com.prisavo.wae.jsobject;

/**
 * Texts the engine shows itself. This build has no translated table, so each text is its default.
 */
public class Internationalization {

	public static String get(String key, String defaultValue) {
		return defaultValue;
	}
}
