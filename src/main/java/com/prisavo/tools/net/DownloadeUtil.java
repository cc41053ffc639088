package com.prisavo.tools.net;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class DownloadeUtil {
	private static final String TAG = "DownloadeUtil";

	/**
	 * Fetches url into dirName/fileName, creating dirName when missing.
	 * @param overwrite false keeps a file already there and fetches nothing
	 * @throws IOException when the fetch fails; the file is not made when the url can't be read
	 */
	public static void download(Context context, String url, String dirName, String fileName, boolean overwrite)
			throws IOException {
		File dir = new File(dirName);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("can not create " + dirName);
		}
		File target = new File(dir, fileName);
		if (target.exists() && !overwrite) {
			Log.d(TAG, target + " exists, not downloaded again");
			return;
		}
		Log.d(TAG, "download " + url + " to " + target);
		InputStream in = new URL(url).openStream();
		OutputStream out = null;
		try {
			out = new FileOutputStream(target);
			IOUtils.copy(in, out);
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}
}
