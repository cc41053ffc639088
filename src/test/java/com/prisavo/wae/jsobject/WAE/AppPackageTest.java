/*
 * Checks that setHome stores the given app name under APPHOME in the activity's private
 * TVA_APP_CONF preferences.
 */
package com.prisavo.wae.jsobject.WAE;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.prisavo.wae.Host;
import com.prisavo.wae.WaeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPackageTest {

	@Test
	public void setHomeSavesTheHomeApp() throws Exception {
		WaeWebView view = Host.startPage();
		Host.js(view, "WAE.AppPackage", "setHome", "wae_supervod3");
		assertEquals("wae_supervod3", view.activity.getSharedPreferences("TVA_APP_CONF", Context.MODE_PRIVATE).getString("APPHOME", null));
	}
}
