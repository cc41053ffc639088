/*
 * Checks Net.Downloader's downloadToSharedInnerFlash against the local test server. The call
 * returns the target path at once, the file goes into sharedDownload under external storage, and
 * the page later gets a Success or Failure event carrying the URL and that path. A missing file
 * gives Failure and leaves no file; a blank URL returns "" and fails with two empty strings.
 */
package com.prisavo.wae.jsobject.Net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import com.prisavo.wae.Host;
import com.prisavo.wae.WaeWebView;
import com.prisavo.wae.jsobject.WAE.MessageManager;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

	@Test
	public void downloadsIntoTheSharedInnerFlashOrFails() throws Exception {
		WaeWebView view = Host.startPage();
		Host.scripts(view);
		int id = Host.create(view, "Net.Downloader");
		String url = "http://127.0.0.1:8090/wae/release/wae_supervod3/ZIP_CONFIG.xml";
		String path = Host.call(view, id, "downloadToSharedInnerFlash", url);
		// the path is known before the download ends, and its folder is fixed as sharedDownload
		// under the storage root.
		assertEquals(Environment.getExternalStorageDirectory() + "/sharedDownload", new File(path).getParent());
		Host.idle(500);
		assertEquals("[" + id + " Success " + MessageManager.toJson(new Object[] { url, path }) + "]", Host.events(view).toString());
		// the saved file must match stubs/portal/... on disk byte for byte as UTF-8 text.
		assertEquals(FileUtils.readFileToString(new File("stubs/portal/wae/release/wae_supervod3/ZIP_CONFIG.xml"), "UTF-8"),
				FileUtils.readFileToString(new File(path), "UTF-8"));

		String missing = "http://127.0.0.1:8090/no/such.xml";
		path = Host.call(view, id, "downloadToSharedInnerFlash", missing);
		Host.idle(500);
		assertEquals("[" + id + " Failure " + MessageManager.toJson(new Object[] { missing, path }) + "]", Host.events(view).toString());
		// after a failure the path named in the event does not exist.
		assertFalse(new File(path).exists());
		// a blank URL returns "" and raises a Failure with two empty strings.
		assertEquals("", Host.call(view, id, "downloadToSharedInnerFlash", " "));
		Host.idle(100);
		assertEquals("[" + id + " Failure [\"\",\"\"]]", Host.events(view).toString());
		// a last segment without a dot: no suffix, the file stays in the download folder
		path = Host.call(view, id, "downloadToSharedInnerFlash", "http://127.0.0.1:8090/download");
		assertEquals(Environment.getExternalStorageDirectory() + "/sharedDownload", new File(path).getParent());
		Host.idle(500);
	}
}
