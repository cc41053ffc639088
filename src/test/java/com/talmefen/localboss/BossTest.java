/*
 * Checks that SendBinding, sent to the host built from the default_server resource, returns the
 * answer of the server started by Host.startServer: state 0, read from the static BindInfo.State,
 * and the description "refused".
 */
package com.talmefen.localboss;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.prisavo.localboss.R;
import com.prisavo.wae.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BossTest {

	@Test
	public void sendBindingReturnsTheServersAnswer() {
		Host.startServer();
		Context context = RuntimeEnvironment.getApplication();
		IBoss boss = new Boss();
		((Boss) boss).setHost("http://" + context.getString(R.string.default_server));
		BindInfo info = boss.SendBinding("SN0001", "r0001", "pw");
		assertEquals(0, BindInfo.State);
		assertEquals("refused", info.Desc);
	}
}
