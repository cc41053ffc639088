/*
 * Checks the page's Authority.LocalBoss object: once the service has saved its empty answer, the
 * list reads as "null", an unknown service is denied with -2, the maker's key passes with 1 even
 * with spaces around it, and the device id and MAC id are the same value starting with "r".
 */
package com.prisavo.wae.jsobject.Authority;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prisavo.wae.Host;
import com.prisavo.wae.WaeWebView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalBossTest {

	@Test
	public void pageReadsWhatTheBossStandInGrantedAndTheDeviceIds() throws Exception {
		final WaeWebView view = Host.startPage();
		final int id = Host.create(view, "Authority.LocalBoss");
		// once LBService has asked the BOSS stand-in and saved its (empty) answer
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll calls the object afresh; the empty string means no answer has been
				// saved yet, and the wait gives up after 10 s.
				return !"".equals(Host.call(view, id, "getLocalBossLists"));
			}
		}, 10000);
		assertEquals("null", Host.call(view, id, "getLocalBossLists"));
		assertEquals("-2", Host.call(view, id, "getLocalBossPermisson", "vod", "s1"));
		// the maker's own keys always pass
		assertEquals("1", Host.call(view, id, "getLocalBossPermisson", " Talmefen_Portal ", "s1"));

		String deviceId = Host.call(view, id, "getLocalBossDeviceId");
		assertTrue(deviceId, deviceId.startsWith("r"));
		assertEquals(deviceId, Host.call(view, id, "getLocalBossMacId"));
	}
}
