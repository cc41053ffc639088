package com.prisavo.tools.net;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

public class DownloadeUtil {
	private static final String TAG = "DownloadeUtil";

	/**
	 * Fetches url into dirName/fileName, creating dirName when missing.
	 * @param overwrite false keeps a file already there and fetches nothing
	 * @throws IOException when the fetch fails or the server answers other than 200;
	 *         no partial file is left then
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

		URLConnection conn = new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		if (conn instanceof HttpURLConnection) {
			int code = ((HttpURLConnection) conn).getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				((HttpURLConnection) conn).disconnect();
				throw new IOException("HTTP " + code + " for " + url);
			}
		}
		File tmp = new File(dir, fileName + ".tmp");
		InputStream in = null;
		OutputStream out = null;
		boolean done = false;
		try {
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			IOUtils.copy(in, out);
			out.close();
			out = null;
			if (target.exists()) {
				target.delete();
			}
			if (!tmp.renameTo(target)) {
				throw new IOException("can not rename " + tmp + " to " + target);
			}
			done = true;
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
			if (!done) {
				tmp.delete();
			}
		}
	}
}
