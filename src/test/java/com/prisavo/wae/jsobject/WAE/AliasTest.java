/*
 * Two views, the portal page and a popup made through UI.WaePopupWebView, each register an alias
 * and then reach each other by name. The test checks existence lookups and firing an event into
 * the other page. It also checks running a script there and getting its answer back as a return
 * event on the caller's object. Last, the caller monitors the other view's load events until that
 * view opts out with setCanbeMonitored.
 */
package com.prisavo.wae.jsobject.WAE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prisavo.wae.Host;
import com.prisavo.wae.WaeJsObjectHelper;
import com.prisavo.wae.WaeWebView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AliasTest {

	@Test
	public void namedViewsReachAndMonitorEachOther() throws Exception {
		WaeWebView view = Host.startPage();
		// a second page: a popup of the portal page, loaded and initialised
		Host.js(view, "UI.WaePopupWebView", "createWebView", "aliasPopup", "./index.html", "0", "0", "320", "200");
		final WaeWebView other = WaeWebView.aliases.get("aliasPopup");
		// Objects can only be created in the popup once its page has finished initialising, so
		// this waits up to 3000 ms for READY.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return other.jsObjectHelper.state() == WaeJsObjectHelper.READY;
			}
		}, 3000);
		int mine = Host.create(view, "WAE.Alias");
		Host.call(view, mine, "setAlias", "portal");
		int theirs = Host.create(other, "WAE.Alias");
		Host.call(other, theirs, "setAlias", "sidebar");
		// Both views' collected scripts and events are read out here, so each later list holds
		// only what follows.
		Host.scripts(view);
		Host.scripts(other);
		assertEquals("true", Host.call(view, mine, "isExist", "sidebar"));
		assertEquals("false", Host.call(view, mine, "isExist", "nobody"));
		// An unknown alias gives "false" for both isExist and fireEvent.
		assertEquals("false", Host.call(view, mine, "fireEvent", "nobody", "refresh", "x"));
		assertEquals("true", Host.call(view, mine, "fireEvent", "sidebar", "refresh", "now"));
		Host.idle(100);
		assertEquals("[" + theirs + " refresh [\"now\"]]", Host.events(other).toString());
		assertEquals("true", Host.call(view, mine, "exec", "sidebar", "answer()"));
		Host.idle(100);
		// The script runs in the other page wrapped in a setTimeout with a 1 ms delay.
		assertTrue(Host.scripts(other).contains("javascript:setTimeout(function(){answer()},1);"));
		// _setReturn on the receiving side is what reaches the caller as a return event carrying
		// "42".
		Host.call(other, theirs, "_setReturn", "42"); // the other page answers the script it ran
		Host.idle(100);
		assertEquals("[" + mine + " return [\"42\"]]", Host.events(view).toString());

		assertEquals("true", Host.call(view, mine, "monitorSpecifixWebView", "sidebar"));
		String url = view.getUrl() + "?next";
		other.loadUrl(url);
		Host.idle(100);
		// In the JSON form of the argument each "/" is escaped as "\/".
		String arg = " [\"" + url.replace("/", "\\/") + "\"]";
		assertEquals("[" + mine + " PageStarted" + arg + ", " + mine + " ProgressChanged [\"100\"], " + mine + " PageFinished" + arg + "]",
				Host.events(view).toString());
		Host.js(other, "WAE.Alias", "setCanbeMonitored", "false");
		// After the other view opts out, monitoring it is refused with "false".
		assertEquals("false", Host.call(view, mine, "monitorSpecifixWebView", "sidebar"));
	}
}
