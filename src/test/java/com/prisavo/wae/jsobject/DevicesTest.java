/*
 * Checks the page's Devices object. The first test compares its screen, window, build, id, time
 * zone and clock answers with what Android reports under Robolectric. The second waits until a
 * LocalBoss device id exists, then checks the Talmefen id, the saved device name and the
 * remote-control status read from GlobalDeviceInfoDAO.
 */
package com.prisavo.wae.jsobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.prisavo.db.dao.GlobalDeviceInfoDAO;
import com.prisavo.db.domain.DeviceInfo;
import com.prisavo.wae.Host;
import com.prisavo.wae.WaeWebView;

import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

	@Test
	public void pageReadsScreenSystemAndClock() throws Exception {
		// ANDROID_ID is set before the page starts, so getUuid has the known value "a1b2" to
		// return.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		WaeWebView view = Host.startPage();
		int id = Host.create(view, "Devices");
		// getSystemDisplayInfo is checked against the display metrics of the whole screen, while
		// getAppDisplayInfo is checked against the size of the activity's root view.
		DisplayMetrics dm = view.getResources().getDisplayMetrics();
		JSONObject screen = new JSONObject(Host.call(view, id, "getSystemDisplayInfo"));
		assertEquals(dm.widthPixels, screen.getInt("width"));
		assertEquals(dm.heightPixels, screen.getInt("height"));
		JSONObject app = new JSONObject(Host.call(view, id, "getAppDisplayInfo"));
		assertEquals(view.activity.getRootView().getWidth(), app.getInt("width"));
		assertEquals(view.activity.getRootView().getHeight(), app.getInt("height"));

		// getSDKVersion goes through jsObjectHelper._callI instead of Host.call, so it is compared
		// as an int rather than as a string.
		assertEquals(Build.VERSION.SDK_INT, view.jsObjectHelper._callI(id, "getSDKVersion", null));
		assertEquals(Build.MODEL, Host.call(view, id, "getModel"));
		assertEquals("a1b2", Host.call(view, id, "getUuid"));
		assertEquals(TimeZone.getDefault().getID(), Host.call(view, id, "getTimeZoneID"));
		// the uptime comes back as a decimal string; it must be positive and no later than the
		// clock read after the call, since that clock never goes back.
		long up = Long.parseLong(Host.call(view, id, "getElapsedRealtime"));
		assertTrue(up > 0 && up <= SystemClock.elapsedRealtime());
	}

	@Test
	public void talmefenAndLocalBossDeviceIdsNameAndRemoteStatus() throws Exception {
		final WaeWebView view = Host.startPage();
		final int id = Host.create(view, "Devices");
		// LBService made the device id; the LocalBoss provider answers once it saved the permissions
		Host.until(new Callable<Boolean>() {
			// the condition Host.until checks with the 10000 limit: true once getLocalBossDeviceId
			// answers something other than "".
			public Boolean call() {
				return !"".equals(Host.call(view, id, "getLocalBossDeviceId"));
			}
		}, 10000);
		// the Talmefen id must begin with "r" and be the same id the LocalBoss side reports.
		String deviceId = Host.call(view, id, "getTalmefenDeviceID");
		assertTrue(deviceId, deviceId.startsWith("r"));
		assertEquals(deviceId, Host.call(view, id, "getLocalBossDeviceId"));

		// the name is "" until saved; the Chinese text and its space come back unchanged after
		// saveTalmefenDeviceName.
		assertEquals("", Host.call(view, id, "getTalmefenDeviceName"));
		Host.call(view, id, "saveTalmefenDeviceName", "客厅 TV");
		assertEquals("客厅 TV", Host.call(view, id, "getTalmefenDeviceName"));

		Application a = RuntimeEnvironment.getApplication();
		// the status is "" until a DeviceInfo under TALMEFEN_REMOTE_CONTROL_STATUS_NAME is saved
		// through the DAO; the page then reads "on", so both use the same store.
		assertEquals("", Host.call(view, id, "getTalmefenRemoteControlStatus"));
		GlobalDeviceInfoDAO.getGlobalDeviceInfoDAO(a).save(new DeviceInfo("TALMEFEN_REMOTE_CONTROL_STATUS_NAME", "on"));
		assertEquals("on", Host.call(view, id, "getTalmefenRemoteControlStatus"));
	}
}
