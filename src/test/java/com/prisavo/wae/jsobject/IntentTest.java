/*
 * Checks the page's Intent object against Robolectric's record of started activities and services.
 * page drains the activities launched at start-up so that each later next call sees only what the
 * test triggered, and install makes a settings intent resolvable through the package manager. The
 * first test covers explicit components, an intent built up with setIntentComponent and addData,
 * launching an app by package, services by component or action, and the browser and video player.
 * The second shows each settings call starting nothing until a matching activity is installed, and
 * which of two Wi-Fi actions is chosen.
 */
package com.prisavo.wae.jsobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.prisavo.wae.Host;
import com.prisavo.wae.WaeWebView;
import com.prisavo.wae.cloud.superlive.StartActivity;
import com.talmefen.localboss.LocalBossSettings;
import com.talmefen.localboss.ManageSpace;
import com.talmefen.localboss.service.LBService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentTest {

	/**
	 * Robolectric's getNextStartedActivity removes the intent it returns, so each call moves on,
	 * and it gives null once none remain.
	 */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** the page with the activities started at start-up dropped */
	static WaeWebView page() throws Exception {
		WaeWebView view = Host.startPage();
		// the empty body is enough: every call removes one intent, so the loop ends when the
		// record is empty.
		while (next(view.activity) != null) {
		}
		return view;
	}

	/** a settings activity that answers intent is installed */
	static void install(Intent intent) {
		// addResolveInfoForIntent needs a ResolveInfo with an ActivityInfo for the intent to
		// resolve; it is named after the stock settings app.
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.android.settings";
		ri.activityInfo.name = "com.android.settings.Settings";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, ri);
	}

	@Test
	public void pageStartsActivitiesServicesBrowserAndPlayer() throws Exception {
		WaeWebView view = page();
		Activity a = view.activity;
		String pkg = a.getPackageName();
		int id = Host.create(view, "Intent");
		// with a package and class, startActivity answers "true" and records an intent for exactly
		// that component; an unknown class answers "false".
		assertEquals("true", Host.call(view, id, "startActivity", pkg, LocalBossSettings.class.getName()));
		assertEquals(new ComponentName(pkg, LocalBossSettings.class.getName()), next(a).getComponent());
		assertEquals("false", Host.call(view, id, "startActivity", pkg, "com.example.NoSuch"));

		// setIntentComponent and addData build an intent kept on the object, which the
		// argument-less startActivity launches with the extra unchanged, space and "&" included,
		// and with FLAG_ACTIVITY_CLEAR_TOP set.
		Host.call(view, id, "setIntentComponent", pkg, ManageSpace.class.getName());
		Host.call(view, id, "addData", "k", "v 1&");
		assertEquals("true", Host.call(view, id, "startActivity"));
		Intent built = next(a);
		assertEquals(ManageSpace.class.getName(), built.getComponent().getClassName());
		assertEquals("v 1&", built.getStringExtra("k"));
		assertTrue((built.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// launching the app's own package resolves to StartActivity; an unknown package answers
		// "false".
		assertEquals("true", Host.call(view, id, "startAppWithPackageName", pkg));
		assertEquals(StartActivity.class.getName(), next(a).getComponent().getClassName());
		assertEquals("false", Host.call(view, id, "startAppWithPackageName", "com.example.none"));

		// a service is started first by explicit component, then from the kept component, then
		// with an action added to it; each time the recorded service is LBService.
		Host.call(view, id, "startService", pkg, LBService.class.getName());
		assertEquals(LBService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
		Host.call(view, id, "setIntentComponent", pkg, LBService.class.getName());
		Host.call(view, id, "startService");
		assertEquals(LBService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
		Host.call(view, id, "setIntentAction", "com.prisavo.localboss.VERIFY"); // the service that answers it
		Host.call(view, id, "startService");
		assertEquals(LBService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());

		// the browser gets ACTION_VIEW with the URL as data, its query string intact.
		Host.call(view, id, "startBrowser", "http://127.0.0.1:8090/a?x=1&y=2");
		Intent browser = next(a);
		assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1:8090/a?x=1&y=2", browser.getAction() + " " + browser.getData());

		// the player intent targets the given class and carries the video URL as data.
		Host.call(view, id, "startVideoPlayer", "http://127.0.0.1:8090/v.mp4", "com.example.player", "com.example.player.Play");
		Intent player = next(a);
		assertEquals("com.example.player.Play http://127.0.0.1:8090/v.mp4", player.getComponent().getClassName() + " " + player.getData());
	}

	@Test
	public void settingsScreensAndTheWifiFallback() throws Exception {
		WaeWebView view = page();
		Activity a = view.activity;
		int id = Host.create(view, "Intent");
		// with no settings activity installed, all three calls start nothing and do not throw.
		Host.call(view, id, "gotoWifiSettings");
		Host.call(view, id, "getEthernetSettings");
		Host.call(view, id, "gotoTimeSettings");
		assertNull(next(a));
		// once WIFI_SETTINGS resolves, gotoWifiSettings starts it.
		install(new Intent("android.settings.WIFI_SETTINGS"));
		Host.call(view, id, "gotoWifiSettings");
		assertEquals("android.settings.WIFI_SETTINGS", next(a).getAction());
		// with both Wi-Fi actions resolvable, TVA_WIFI_SETTINGS is chosen and only one activity
		// starts.
		install(new Intent("android.settings.TVA_WIFI_SETTINGS").addCategory(Intent.CATEGORY_DEFAULT));
		Host.call(view, id, "gotoWifiSettings");
		assertEquals("android.settings.TVA_WIFI_SETTINGS", next(a).getAction());
		assertNull(next(a));

		// Ethernet settings are opened by explicit component, so that activity must be known to
		// the package manager first.
		ComponentName ethernet = new ComponentName("com.android.settings", "com.android.settings.EthernetSettings");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(ethernet);
		Host.call(view, id, "getEthernetSettings");
		assertEquals(ethernet, next(a).getComponent());
		// the date and display intents are registered with CATEGORY_DEFAULT for them to resolve.
		install(new Intent("android.settings.DATE_SETTINGS").addCategory(Intent.CATEGORY_DEFAULT));
		Host.call(view, id, "gotoTimeSettings");
		assertEquals("android.settings.DATE_SETTINGS", next(a).getAction());
		install(new Intent("android.settings.DISPLAY_SETTINGS").addCategory(Intent.CATEGORY_DEFAULT));
		Host.call(view, id, "gotoDisplaySettings");
		assertEquals("android.settings.DISPLAY_SETTINGS", next(a).getAction());
	}
}
