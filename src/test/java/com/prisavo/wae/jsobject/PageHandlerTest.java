package com.prisavo.wae.jsobject;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import com.prisavo.wae.Host;
import com.prisavo.wae.WaeWebView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageHandlerTest {

	/** the portal page, then the pages a, b, c ... beside it, each loaded in turn; returns their URLs */
	static String[] pages(WaeWebView view, String... names) throws Exception {
		String[] urls = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			urls[i] = view.getUrl().replaceFirst("[^/]*$", names[i] + ".html");
			new File(urls[i].substring(7)).createNewFile();
			view.loadUrl(urls[i]);
			Host.idle(100);
		}
		return urls;
	}

	@Test
	public void backTargetAndLoadUrlInHistory() throws Exception {
		WaeWebView view = Host.startPage();
		String home = view.getUrl();
		String[] url = pages(view, "a", "b", "c", "d");
		int id = Host.create(view, "PageHandler");
		Host.call(view, id, "setBackPage", url[0]);
		Host.call(view, id, "removeBackPage");
		EventListenerTest.press(view, KeyEvent.KEYCODE_BACK);
		assertEquals(url[2], view.getUrl());

		// a prefix of the page's URL names it; each page makes its own PageHandler
		Host.js(view, "PageHandler", "setBackPage", url[0].replace(".html", ""));
		EventListenerTest.press(view, KeyEvent.KEYCODE_BACK);
		assertEquals(url[0], view.getUrl());

		// a page only ahead in history, or nowhere in it, is loaded afresh
		Host.js(view, "PageHandler", "loadUrlInHistory", url[1]);
		Host.idle(100);
		assertEquals(url[1], view.getUrl());
		assertEquals(2, view.copyBackForwardList().getCurrentIndex());
		Host.js(view, "PageHandler", "loadUrlInHistory", home);
		assertEquals(home, view.getUrl());
		assertEquals(0, view.copyBackForwardList().getCurrentIndex());
	}
}
