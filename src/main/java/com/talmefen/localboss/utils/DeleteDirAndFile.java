/*
 * Deletes a path and, for a real directory, everything beneath it, children first so that each
 * directory is empty when it is deleted.
 */
package com.talmefen.localboss.utils;

import java.io.File;
import java.io.IOException;

public class DeleteDirAndFile {

	/**
	 * 删除目录及其中的全部文件; 符号链接只删除链接本身, 不进入其指向的目录.
	 */
	public static void deleteDir(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		if (file.isDirectory() && !isSymlink(file)) {
			File[] childfiles = file.listFiles();
			if (childfiles != null) {
				for (File child : childfiles) {
					delete(child);
				}
			}
		}
		file.delete();
	}

	private static boolean isSymlink(File file) {
		try {
			File parent = file.getParentFile();
			File canonDir = parent == null ? file : new File(parent.getCanonicalFile(), file.getName());
			// Differing canonical and absolute paths, with the parent resolved, mark a link; an
			// IOException also counts as a link, so the directory is not entered.
			return !canonDir.getCanonicalFile().equals(canonDir.getAbsoluteFile());
		} catch (IOException e) {
			return true;
		}
	}
}
