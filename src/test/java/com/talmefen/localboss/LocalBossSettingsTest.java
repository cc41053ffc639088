/*
 * Drives the settings screen as a person would. Opening it starts the service and shows the
 * service's state on the start button. Picking a preference in the list opens its dialog, and OK
 * on a text field stores the value as the summary and broadcasts it. The info dialog lists the
 * device id, a permissions heading and the app version. The device id is copied between the device
 * data store and the bossSP preferences, whichever way it is missing.
 */
package com.talmefen.localboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.prisavo.localboss.R;
import com.prisavo.tools.data.DeviceInfoContentProviderUtil;
import com.prisavo.wae.Host;
import com.talmefen.localboss.service.LBService;
import com.talmefen.localboss.utils.PreferencesManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalBossSettingsTest {
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * setup runs the activity through its start-up callbacks, and idling the main looper runs work
	 * they posted before the screen is used.
	 */
	LocalBossSettings open() {
		LocalBossSettings a = Robolectric.buildActivity(LocalBossSettings.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** the person picks the preference in the screen's list; returns the dialog it opens */
	AlertDialog pick(LocalBossSettings a, String key) {
		ListView list = a.getListView();
		ListAdapter adapter = list.getAdapter();
		// A row is matched by identity with the Preference object findPreference returns; if none
		// matches nothing is clicked and the latest dialog shown earlier is returned.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == a.findPreference(key)) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** types the value into the preference's field and presses OK */
	void enter(LocalBossSettings a, String key, String value) {
		AlertDialog d = pick(a, key);
		((EditTextPreference) a.findPreference(key)).getEditText().setText(value);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Broadcasts are listed in the order sent, so this keeps the last match, or null if no
	 * broadcast had the action.
	 */
	Intent lastBroadcast(String action) {
		Intent found = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				found = i;
			}
		}
		return found;
	}

	@Test
	public void screenStartsTheServiceAndShowsTheAuthorisationInfo() throws Exception {
		Host.start();
		// Waits up to 10 s for the service to store COLUMN_PERMISSIONS, so the info dialog has
		// data to show.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return PreferencesManager.getString(app, "COLUMN_PERMISSIONS", null) != null;
			}
		}, 10000);
		LocalBossSettings a = open();
		List<String> lb = Arrays.asList(LBService.class.getName());
		assertEquals(lb, Host.runServices());
		Button start = (Button) a.findViewById(R.id.bt_start_service);
		assertEquals("服务已开启", start.getText().toString());
		assertTrue(ShadowToast.showedToast("正在开启服务"));
		start.performClick();
		// Clicking while the service runs leaves the same single service, not a second one.
		assertEquals(lb, Host.runServices());

		ListView items = pick(a, "showInfo").getListView();
		String id = PreferencesManager.getString(app, "TVATABOSSMACPREFERENCE", null);
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		// The rows are, in order, the device id, the permissions heading and the version name.
		assertEquals("活动设备ID:" + id, items.getAdapter().getItem(0));
		assertEquals("权限列表：", items.getAdapter().getItem(1));
		assertEquals("软件版本:" + version, items.getAdapter().getItem(2));
	}

	@Test
	public void licenceFieldsShowTheirValueAndBroadcastIt() {
		LocalBossSettings a = open();
		// The summary is 24 before anything is entered.
		assertEquals("24", a.findPreference("verifylicense").getSummary());
		enter(a, "inputlicense", "1234567890ABCDEF");
		assertEquals("1234567890ABCDEF", a.findPreference("inputlicense").getSummary());
		assertEquals("1234567890ABCDEF", lastBroadcast("resetLicenseCode").getStringExtra("licenseCode"));
		enter(a, "verifylicense", "12");
		assertEquals("12", a.findPreference("verifylicense").getSummary());
		// The typed "12" goes out as an int extra, read with a default of 0.
		assertEquals(12, lastBroadcast("SETTIME").getIntExtra("time", 0));
	}

	@Test
	public void deviceIdIsKeptInStepBetweenTheDataStoreAndBossSP() {
		DeviceInfoContentProviderUtil db = DeviceInfoContentProviderUtil.getDeviceInfoContentProviderUtil(app);
		// commit writes synchronously, so the value is in place before the screen reads it on
		// open.
		app.getSharedPreferences("bossSP", 0).edit().putString("userID", "r1").commit();
		open();
		assertEquals("r1", db.getString(DeviceInfoContentProviderUtil.TALMEFEN_DEVICE_ID_NAME));

		// With bossSP cleared, opening again restores userID from the data store.
		app.getSharedPreferences("bossSP", 0).edit().clear().commit();
		open();
		assertEquals("r1", app.getSharedPreferences("bossSP", 0).getString("userID", null));
	}
}
