/*
 * Unpacks a zip archive into a folder. ZipInputStream walks the entries in order, ZipFile supplies
 * each entry's bytes, and each target path is checked to stay under the canonical extract folder.
 * Files are copied in 10240-byte chunks with an optional pause, and any IOException ends the walk
 * with false.
 */
package com.prisavo.tools.file;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip files. WaePackage unpacks its web packages through it as well.
 */
public class ZipUtil {
	private static final String TAG = "ZipUtil";

	/**
	 * Unpacks zipFilename into extractPath (created when missing).
	 * @return true when every entry was read; entries whose path leaves extractPath are skipped
	 */
	public static boolean unzip(String zipFilename, String extractPath) {
		return unzip(zipFilename, extractPath, 0);
	}

	/**
	 * As {@link #unzip(String, String)}, sleeping sleepMs after each 10 KB written so a
	 * background unpack stays light (0: no pause).
	 */
	public static boolean unzip(String zipFilename, String extractPath, int sleepMs) {
		File extractPathFile = new File(extractPath);
		if (!extractPathFile.exists()) {
			extractPathFile.mkdirs();
		}

		ZipFile zf = null;
		ZipInputStream zin = null;
		try {
			// The canonical form resolves links and dot segments, so the prefix test below
			// compares real paths.
			String basePath = extractPathFile.getCanonicalPath();
			zf = new ZipFile(zipFilename);
			zin = new ZipInputStream(new FileInputStream(zipFilename));
			ZipEntry ze;
			while ((ze = zin.getNextEntry()) != null) {
				String ze_filename = ze.getName();
				String destFilename = extractPath + "/" + ze_filename;
				String destCanonical = new File(destFilename).getCanonicalPath();
				// With extractPath /a/b, the entry ../x resolves to /a/x, fails both tests and is
				// skipped. Adding the separator keeps /a/bc from passing as inside /a/b.
				if (!destCanonical.equals(basePath) && !destCanonical.startsWith(basePath + File.separator)) {
					Log.d(TAG, "skip - " + ze_filename);
					continue;
				}
				if (ze.isDirectory()) {
					Log.d(TAG, "mkdir - " + ze_filename);
					File decompressDirFile = new File(destFilename);
					if (!decompressDirFile.exists()) {
						decompressDirFile.mkdirs();
					}
				} else {
					Log.d(TAG, "extract - " + ze_filename);
					File file = new File(destFilename);
					// A zip need not hold folder entries, so the parent folder is made here as
					// well.
					File dest_dir = file.getParentFile();
					if (!dest_dir.exists())
						dest_dir.mkdirs();

					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
					InputStream bi = new BufferedInputStream(zf.getInputStream(ze));
					try {
						byte[] readContent = new byte[10240];
						int count = bi.read(readContent);
						while (count != -1) {
							bos.write(readContent, 0, count);
							// The pause follows each read. A file of n chunks sleeps n times, the
							// last time after the final read that returns -1.
							count = bi.read(readContent);

							if (sleepMs > 0)
								try {
									Thread.sleep(sleepMs);
								} catch (InterruptedException e) {
								}
						}
						bos.flush();
					} finally {
						bos.close();
						bi.close();
					}
				}
			}
			return true;
		} catch (IOException e) {
			Log.w(TAG, "unzip " + zipFilename + " to " + extractPath + " failed: " + e.getMessage());
		} finally {
			try {
				if (zin != null)
					zin.close();
				if (zf != null)
					zf.close();
			} catch (IOException e) {
			}
		}
		return false;
	}
}
