/*
 * Robolectric shadow of DownloadManager that really downloads. enqueue registers the request with
 * the superclass and fetches its URL on a new thread into the destination, updating a shared
 * progress table as bytes arrive. When the fetch ends, it stores the final status and broadcasts
 * ACTION_DOWNLOAD_COMPLETE on the main looper. query reads that table into a cursor.
 */
package com.prisavo.wae;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Test host: plays the device's download service, which Robolectric only records. An enqueued
 * request is fetched on a thread into its destination; a query reports what a device reports (size
 * -1 until known, bytes so far, status, local file name), and the end is broadcast as
 * ACTION_DOWNLOAD_COMPLETE with the download's id.
 */
@Implements(DownloadManager.class)
public class DownloadEngine extends ShadowDownloadManager {
	/**
	 * Per id, holds {total, bytes so far, status}; total is -1 until known. Every access locks
	 * this map, and that lock also guards files.
	 */
	static final Map<Long, long[]> progress = new HashMap<Long, long[]>();
	static final Map<Long, String> files = new HashMap<Long, String>();

	@Implementation
	@Override
	protected long enqueue(DownloadManager.Request request) {
		// a device's download ids start at 1
		final long id = super.enqueue(request) + 1;
		ShadowRequest r = Shadow.extract(request);
		final String url = r.getUri().toString();
		final String path = r.getDestination().getPath();
		synchronized (progress) {
			// A query made before the server answers sees size -1, 0 bytes and RUNNING.
			progress.put(id, new long[] { -1, 0, DownloadManager.STATUS_RUNNING });
			files.put(id, path);
		}
		new Thread(new Runnable() {
			public void run() {
				int status = DownloadManager.STATUS_FAILED;
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					// Any other response code skips the copy and leaves status FAILED; the
					// broadcast still follows.
					if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
						set(id, c.getContentLength(), 0, DownloadManager.STATUS_RUNNING);
						new File(path).getParentFile().mkdirs();
						InputStream in = c.getInputStream();
						OutputStream out = new FileOutputStream(path);
						byte[] buf = new byte[8192];
						long done = 0;
						int n;
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
							done += n;
							set(id, c.getContentLength(), done, DownloadManager.STATUS_RUNNING);
						}
						out.close();
						in.close();
						status = DownloadManager.STATUS_SUCCESSFUL;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				synchronized (progress) {
					// Only the status slot changes, keeping the last size and count; a non-200
					// answer ends as {-1, 0, FAILED}.
					progress.get(id)[2] = status;
				}
				// The broadcast is posted to the main looper, so receivers run there rather than
				// on the download thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						RuntimeEnvironment.getApplication().sendBroadcast(new Intent(
								DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
					}
				});
			}
		}).start();
		return id;
	}

	@Override
	public DownloadManager.Request getRequest(long id) {
		// Subtracts the 1 added in enqueue, so an id that enqueue returned finds the request the
		// superclass stored.
		return super.getRequest(id - 1);
	}

	static void set(long id, long total, long done, int status) {
		synchronized (progress) {
			progress.put(id, new long[] { total, done, status });
		}
	}

	@Implementation
	@Override
	protected Cursor query(DownloadManager.Query query) {
		MatrixCursor cursor = new MatrixCursor(new String[] { DownloadManager.COLUMN_ID,
				DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
				DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_LOCAL_FILENAME });
		// Ids without an entry are skipped, so the cursor can have fewer rows than the ids asked
		// for.
		long[] ids = Shadow.<ShadowQuery> extract(query).getIds();
		synchronized (progress) {
			for (long id : ids) {
				long[] p = progress.get(id);
				if (p != null) {
					cursor.addRow(new Object[] { id, p[0], p[1], (int) p[2], files.get(id) });
				}
			}
		}
		return cursor;
	}
}
