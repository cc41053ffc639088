package com.prisavo.wae.cloud.superlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prisavo.wae.Host;
import com.prisavo.wae.WaeWebView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void startLoadsThePortalPackageFromItsServer() throws Exception {
		WaeWebView view = Host.startPage();
		String url = view.getUrl();
		assertTrue(url, url.startsWith("file://") && url.endsWith("/1.0.0/index.html"));
		assertTrue(new File(url.substring(7)).isFile());
		assertEquals(4, view.jsObjectHelper.state());
	}
}
