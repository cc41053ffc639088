/*
 * Drives a page's popup object through the whole life of a named popup view: create, show, load,
 * back, clean history, hide and remove. After each call it checks the host view, the static alias
 * map and the page's events. A back press goes to the popup while the popup is on top. If the
 * popup has history, its page is asked to go back; if not, the popup is closed and the portal page
 * becomes the activity's top view again. A name is refused while its popup exists and accepted
 * again once it is removed.
 */
package com.prisavo.wae.jsobject.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.prisavo.wae.Host;
import com.prisavo.wae.WaeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaePopupWebViewTest {

	/**
	 * A full press, down then up, goes through the activity, so the activity's own key routing
	 * picks the view that handles back; the 100 ms idle lets any posted work finish before the
	 * assertions.
	 */
	static void back(WaeWebView view) {
		view.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		view.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.idle(100);
	}

	@Test
	public void createShowLoadBackHideAndRemoveAPopup() throws Exception {
		WaeWebView view = Host.startPage();
		Host.scripts(view);
		int id = Host.create(view, "UI.WaePopupWebView");
		// The arguments are name, URL, x, y, width and height, read back below as 640x360@100,50.
		assertEquals("true", Host.call(view, id, "createWebView", "pop1", "./index.html", "100", "50", "640", "360"));
		Host.idle(100);
		// Host.scripts above read out earlier output, so only the Created event of this object id
		// is listed.
		assertEquals("[" + id + " Created [\"pop1\"]]", Host.events(view).toString());
		WaeWebView pop = WaeWebView.aliases.get("pop1");
		View box = (View) pop.getParent();
		assertEquals(view.getUrl(), pop.getUrl()); // "./" is taken from the page that made it
		assertEquals(View.GONE, box.getVisibility());
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) pop.getLayoutParams();
		assertEquals("640x360@100,50", lp.width + "x" + lp.height + "@" + lp.x + "," + lp.y);

		Host.call(view, id, "showWebView", "pop1", "true");
		assertEquals(View.VISIBLE, box.getVisibility());
		assertEquals(View.VISIBLE, pop.getVisibility());
		Host.call(view, id, "loadUrl", "pop1", view.getUrl() + "?2");
		Host.idle(100);
		assertEquals(view.getUrl() + "?2", pop.getUrl());
		// The popup now holds two entries, index and then "?2", so back reaches its page as a
		// GoBack event instead of closing it.
		back(view); // with history in the popup, its page is asked to go back
		assertEquals("[" + id + " GoBack []]", Host.events(view).toString());
		Host.call(view, id, "cleanHistory", "pop1");
		Host.idle(100);
		assertTrue(shadowOf(pop).wasClearHistoryCalled());
		assertFalse(shadowOf(view).wasClearHistoryCalled());

		Host.call(view, id, "hideWebView", "pop1");
		assertEquals(View.GONE, box.getVisibility());
		// A name still in use is refused with "false", even while its popup is hidden.
		assertEquals("false", Host.call(view, id, "createWebView", "pop1", "./index.html", "0", "0", "9", "9"));
		Host.call(view, id, "removeWebView", "pop1");
		assertNull(box.getParent());
		assertNull(WaeWebView.aliases.get("pop1")); // destroyed and no longer found by its name
		assertFalse(pop.isEnabled());
		// After removal the same name is free, so creating it succeeds again.
		assertEquals("true", Host.call(view, id, "createWebView", "pop1", "./index.html", "0", "0", "9", "9"));
	}

	@Test
	public void backOnAPopupWithoutHistoryClosesIt() throws Exception {
		WaeWebView view = Host.startPage();
		int id = Host.create(view, "UI.WaePopupWebView");
		Host.call(view, id, "createWebView", "pop2", "./index.html", "0", "0", "320", "200");
		Host.call(view, id, "showWebView", "pop2", "true");
		Host.idle(100);
		WaeWebView pop = WaeWebView.aliases.get("pop2");
		View box = (View) pop.getParent();
		Host.scripts(view);
		back(view);
		// Only one page was loaded, so there is no history and back closes the popup; the event
		// name is checked as it stands.
		assertEquals("[" + id + " Destory []]", Host.events(view).toString());
		assertNull(box.getParent());
		assertFalse(pop.isEnabled());
		assertSame(view, view.activity.topView);
	}
}
