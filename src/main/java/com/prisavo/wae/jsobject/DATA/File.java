package com.prisavo.wae.jsobject.DATA;

import android.net.Uri;

import java.io.IOException;

/**
 * File helpers for the DATA objects; paths may be given as file:// URLs.
 */
public class File {

	/** the path of a file:// URL, any other text unchanged */
	public static String removeFilePrefix(String src) {
		String ret = src;
		if (src.toLowerCase().startsWith("file://")) {
			ret = Uri.parse(src).getPath();
		}
		return ret;
	}

	/** creates the file and its missing parent folders; true when it was created */
	public static boolean createFile(String path) {
		java.io.File file = new java.io.File(removeFilePrefix(path));
		java.io.File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			return file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
