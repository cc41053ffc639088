/*
 * Checks unzip in three cases. Given only a source, it returns the default path, extracts there
 * and posts UnZipSuccess with source and destination. A destination below a plain file fails with
 * UnZipFailure. A source that is not a zip gives ValidZipFile and makes no destination folder.
 */
package com.prisavo.wae.jsobject.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.prisavo.wae.Host;
import com.prisavo.wae.WaeWebView;
import com.prisavo.wae.jsobject.WAE.MessageManager;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipHandlerTest {
	/**
	 * The archive path is relative to the working directory and made absolute, so it matches the
	 * path in the event arguments.
	 */
	static final String ZIP = new File("stubs/portal/wae/release/wae_supervod3/wae_supervod3_1.0.0.zip").getAbsolutePath();

	@Test
	public void unzipsIntoTheDefaultFolderOrTheGivenOne() throws Exception {
		WaeWebView view = Host.startPage();
		Host.scripts(view);
		int id = Host.create(view, "tools.ZipHandler");
		String dest = Host.call(view, id, "unzip", ZIP);
		assertEquals(Host.call(view, id, "getDefaultUnZipPath"), dest);
		Host.idle(300);
		// The event arguments are source and destination, in that order, serialised by
		// MessageManager.toJson.
		assertEquals("[" + id + " UnZipSuccess " + MessageManager.toJson(new Object[] { ZIP, dest }) + "]", Host.events(view).toString());
		assertEquals(FileUtils.readFileToString(new File("stubs/package/wae_supervod3/index.html"), "UTF-8"),
				FileUtils.readFileToString(new File(dest, "index.html"), "UTF-8"));

		File plain = new File(view.activity.getFilesDir(), "plain.txt");
		FileUtils.write(plain, "not a zip", "UTF-8");
		// A path below a regular file cannot be created as a folder, so extraction there must
		// fail.
		String underAFile = plain + "/out";
		Host.call(view, id, "unzip", ZIP, underAFile);
		Host.idle(300);
		assertEquals("[" + id + " UnZipFailure " + MessageManager.toJson(new Object[] { ZIP, underAFile }) + "]", Host.events(view).toString());
		dest = view.activity.getFilesDir() + "/out";
		Host.call(view, id, "unzip", plain.getPath(), dest);
		Host.idle(100);
		assertEquals("[" + id + " ValidZipFile " + MessageManager.toJson(new Object[] { plain.getPath(), dest }) + "]",
				Host.events(view).toString());
		// The zip check happens before any folder is made, so the destination does not exist.
		assertFalse(new File(dest).exists());
	}
}
