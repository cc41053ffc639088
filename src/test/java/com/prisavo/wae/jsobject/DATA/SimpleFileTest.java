/*
 * Drives the page's DATA.SimpleFile object through the test host and checks its answers against
 * the Robolectric file system. The first test pins the root paths it reports and a write-then-read
 * cycle under the app root, including the overwrite flag. The second writes under the storage root
 * and shows that names using ".." to leave their root are refused on write and read back as
 * "NULL". Every answer comes back as a string, so results read "true", "false" or "NULL".
 */
package com.prisavo.wae.jsobject.DATA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.prisavo.wae.Host;
import com.prisavo.wae.WaeWebView;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleFileTest {

	@Test
	public void pageWritesAndReadsUnderTheAppRoot() throws Exception {
		WaeWebView view = Host.startPage();
		Application app = RuntimeEnvironment.getApplication();
		int id = Host.create(view, "DATA.SimpleFile");
		// the expected paths below are built from the storage root Robolectric reports, so they
		// hold in any sandbox it creates.
		String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
		assertEquals(storage, Host.call(view, id, "getRootPathInInnerFlash"));
		assertEquals(storage + "/" + app.getPackageName(), Host.call(view, id, "getAppRootPathInInnerFlash"));
		assertEquals(new File(app.getFilesDir(), "talmefen").getAbsolutePath(), Host.call(view, id, "getRootPrivateTalmefenPath"));
		// the private root is expected as the literal /data/data/<package>, not as a path derived
		// from getFilesDir.
		assertEquals("/data/data/" + app.getPackageName(), Host.call(view, id, "getPrivateRootPath"));
		assertEquals("file:///android_asset", Host.call(view, id, "getAssetsPath"));

		// the leading slash is accepted and the text lands at <storage>/<package>/d/a.txt; reading
		// it straight from disk keeps this check independent of the object's own read.
		assertEquals("true", Host.call(view, id, "writeToAppRootPath", "/d/a.txt", "中文 1", "false"));
		assertEquals("中文 1", FileUtils.readFileToString(new File(storage, app.getPackageName() + "/d/a.txt"), "UTF-8"));
		// the third argument "false" forbids overwriting, and the same file without a slash
		// already exists, so the write answers "false" and the next read still gives "中文 1".
		assertEquals("false", Host.call(view, id, "writeToAppRootPath", "d/a.txt", "2", "false"));
		assertEquals("中文 1", Host.call(view, id, "readFromAppRootPath", "d/a.txt"));
		// with "true" the existing file is replaced, and the read with a leading slash sees the
		// new text.
		assertEquals("true", Host.call(view, id, "writeToAppRootPath", "d/a.txt", "2", "true"));
		assertEquals("2", Host.call(view, id, "readFromAppRootPath", "/d/a.txt"));
		// a missing file reads as the string "NULL", not as null or "".
		assertEquals("NULL", Host.call(view, id, "readFromAppRootPath", "d/none.txt"));
	}

	@Test
	public void storageRootAndNamesThatLeaveTheirRoot() throws Exception {
		WaeWebView view = Host.startPage();
		int id = Host.create(view, "DATA.SimpleFile");
		String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
		// writeToRootPath writes under the storage root itself, not under the package folder.
		assertEquals("true", Host.call(view, id, "writeToRootPath", "s.txt", "s", "false"));
		assertEquals("s", Host.call(view, id, "readFromRootPath", "/s.txt"));
		assertTrue(new File(storage, "s.txt").isFile());

		// "../out.txt" from the app root would resolve to <storage>/out.txt; the write is refused
		// and the next line shows no file was made.
		assertEquals("false", Host.call(view, id, "writeToAppRootPath", "../out.txt", "o", "true"));
		assertFalse(new File(storage, "out.txt").exists());
		// reading up out of the app root answers "NULL" even though <storage>/s.txt exists from
		// the write above.
		assertEquals("NULL", Host.call(view, id, "readFromAppRootPath", "../s.txt"));
		// "a/../../out.txt" resolves to the parent of the storage root, so it is refused as well.
		assertEquals("false", Host.call(view, id, "writeToRootPath", "a/../../out.txt", "o", "true"));
		assertFalse(new File(new File(storage).getParentFile(), "out.txt").exists());
		// a name that climbs out and back in stays inside
		assertEquals("s", Host.call(view, id, "readFromRootPath", "../" + new File(storage).getName() + "/s.txt"));

		// a blank name is refused on write, but its read answers "" rather than the "NULL" of a
		// missing file.
		assertEquals("false", Host.call(view, id, "writeToRootPath", " ", "o", "true"));
		assertEquals("", Host.call(view, id, "readFromAppRootPath", " "));
	}
}
