package com.prisavo.tools.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The shared storage ("inner flash"): the device's external storage root
 * (Environment.getExternalStorageDirectory()), where apps share files, and this app's own
 * folder in it, named after the package.
 */
public class SystemStorageUtil {
	private static SystemStorageUtil systemStorageUtil = null;

	private final String packageName;

	private SystemStorageUtil(Context context) {
		this.packageName = context.getPackageName();
	}

	public static synchronized SystemStorageUtil getSystemStorageUtil(Context context) {
		if (systemStorageUtil == null) {
			systemStorageUtil = new SystemStorageUtil(context.getApplicationContext());
		}
		return systemStorageUtil;
	}

	public File getRootFile() {
		return Environment.getExternalStorageDirectory();
	}

	/** Absolute path of the shared storage root. */
	public String getRootPath() {
		return getRootFile().getAbsolutePath();
	}

	/** Absolute path of this app's folder on the shared storage, created when missing. */
	public String getAppRootPath() {
		File appRoot = new File(getRootFile(), packageName);
		if (!appRoot.exists()) {
			appRoot.mkdirs();
		}
		return appRoot.getAbsolutePath();
	}
}
