/*
 * Tests LBService under Robolectric: its start toast, the device id it makes and keeps, the
 * permissions it fetches and saves both in the DataParams store and in preferences, its start on
 * boot, and when it fetches again. later moves the paused main looper's clock forward and then
 * calls Host.idle(500). Values written asynchronously are awaited through untilPref. granted seeds
 * "vod" in both stores, so a later fetch shows up as that value being replaced by "null". The last
 * test points Constant at an unreachable address and restores it in a finally block.
 */
package com.talmefen.localboss.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.prisavo.db.domain.DataParams;
import com.prisavo.db.server.DataParamsServiceBean;
import com.prisavo.localboss.R;
import com.prisavo.tools.data.DeviceInfoContentProviderUtil;
import com.prisavo.tools.file.FileOperateUtil;
import com.prisavo.wae.Host;
import com.talmefen.localboss.PermissionHelper;
import com.talmefen.localboss.domain.MacManager;
import com.talmefen.localboss.utils.Constant;
import com.talmefen.localboss.utils.PreferencesManager;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LBServiceTest {
	/**
	 * Compared with the list that Host.runServices returns.
	 */
	static final String LB = LBService.class.getName();
	static final String COLUMN = PermissionHelper.COLUMN_PERMISSIONS;

	final Application app = RuntimeEnvironment.getApplication();

	String pref(String key) {
		return PreferencesManager.getString(app, key, null);
	}

	void untilPref(final String key, final String value) throws Exception {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Calling equals on value means an unset key gives false instead of throwing.
				return value.equals(pref(key));
			}
		}, 10000);
	}

	/** the permissions granted earlier, as the last fetch saved them */
	void granted(String list) {
		// Both stores are written, because the tests read the store and the preference.
		new DataParamsServiceBean(app).save(new DataParams(COLUMN, list));
		PreferencesManager.writeString(app, COLUMN, list);
	}

	void later(Duration d) {
		// idleFor advances the main looper's clock by d and runs the tasks due within it.
		shadowOf(Looper.getMainLooper()).idleFor(d);
		Host.idle(500);
	}

	@Test
	public void startMakesTheDeviceIdOnceAndSavesWhatTheServerGrants() throws Exception {
		Host.start();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.service_start_message)));
		// the portal list is saved last
		untilPref(PermissionHelper.PORTAL_PERMISSIONS, "null");
		String id = pref(MacManager.TVATABOSSMACPREFERENCE);
		// The id must be "r" plus exactly 16 characters; the id itself is the failure message.
		assertTrue(id, id.matches("r.{16}"));
		assertEquals(id, DeviceInfoContentProviderUtil.getDeviceInfoContentProviderUtil(app)
				.getString(DeviceInfoContentProviderUtil.TALMEFEN_DEVICE_ID_NAME));
		assertEquals("http://127.0.0.1:8090/index.php/api/getservice/", Constant.Base_Permission_HOST_ADRESS);
		DataParamsServiceBean store = new DataParamsServiceBean(app);
		assertEquals("null", store.find(COLUMN).value);
		assertEquals("null", store.find(PermissionHelper.PORTAL_PERMISSIONS).value);
		assertEquals("null", pref(COLUMN));

		// the next start (after a reboot) keeps the id
		Robolectric.buildService(LBService.class).create();
		assertEquals(id, pref(MacManager.TVATABOSSMACPREFERENCE));
	}

	@Test
	public void bootCompletedStartsTheService() {
		// Only the server is started here, so the service run checked below comes from the boot
		// broadcast.
		Host.startServer();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one service is running, and it is LBService.
		assertEquals(Arrays.asList(LB), Host.runServices());
		assertTrue(pref(MacManager.TVATABOSSMACPREFERENCE).startsWith("r"));
	}

	@Test
	public void permissionsAreFetchedAgainEvery24Hours() throws Exception {
		Host.startServer();
		Host.service(LB);
		untilPref(COLUMN, "null");
		// the app's assets, copied out of the package
		assertTrue(new File(FileOperateUtil.getFileOperateUtil(app).getRootPath(), "animation/placeholder.png").isFile());
		granted("vod");
		// After 23 hours no new fetch has happened, so "vod" is still there; one more hour makes
		// 24 and the fetch writes "null" again.
		later(Duration.ofHours(23));
		assertEquals("vod", pref(COLUMN));
		later(Duration.ofHours(1));
		untilPref(COLUMN, "null");
		assertEquals("null", new DataParamsServiceBean(app).find(COLUMN).value);
	}

	@Test
	public void withoutDeviceIdOrNetworkTheFetchIsTriedAgain() throws Exception {
		Host.startServer();
		// an id made by an earlier start, its device id slot empty
		PreferencesManager.writeString(app, "KEY_TALMEFEN_UUID", "r0");
		Host.service(LB);
		Host.idle(1000);
		// Null means the permission key was never written.
		assertNull(pref(COLUMN));
		// Once the id is filled in, a retry within 30 seconds completes the fetch.
		PreferencesManager.writeString(app, MacManager.TVATABOSSMACPREFERENCE, "r0");
		later(Duration.ofSeconds(30));
		untilPref(COLUMN, "null");

		granted("vod");
		later(Duration.ofSeconds(2)); // the settings observer reads the server address again
		// With the address on port 1, the 24-hour fetch fails and "vod" is kept.
		Constant.service_address = "127.0.0.1:1";
		Constant.fillData();
		try {
			later(Duration.ofHours(24));
			assertEquals("vod", pref(COLUMN));
		} finally {
			// Restored in finally so that the next steps reach the local server even if the
			// assertion fails.
			Constant.initServerAddress(app);
		}
		// With the address restored, the failed fetch is retried within 60 seconds.
		later(Duration.ofSeconds(60));
		untilPref(COLUMN, "null");
	}
}
