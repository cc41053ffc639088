package com.prisavo.tools.res;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

public class StringUtils {

	/**
	 * Reads KEY=VALUE lines (UTF-8) into the map. Key and value are trimmed; blank lines,
	 * lines starting with '#' and lines without '=' are skipped. The stream is left open.
	 */
	public static void putAll(InputStream in, Map<String, String> map) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				int eq = line.indexOf('=');
				if (eq <= 0) {
					continue;
				}
				map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		} catch (IOException e) {
			Log.w("StringUtils", "read config failed: " + e.getMessage());
		}
	}
}
