/*
 * Checks WaeJsObjectHelper, which hands Java objects to page scripts by name under numeric ids.
 * The tests cover how an object's kind decides whether it outlives a page load, how a per-origin
 * permission list limits which names can be created, and how the _call family converts string
 * arguments and typed results. Host creates and calls the objects on the view, and an id of -1
 * means the name could not be created. The @After step clears the static key-transition map,
 * because one test adds mappings to it.
 */
package com.prisavo.wae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.prisavo.wae.jsobject.EventTransition;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaeJsObjectHelperTest {

	@After
	public void forgetKeyMappings() {
		EventTransition.keysTransition.clear();
	}

	@Test
	public void objectsLiveByTheirKindAcrossPages() throws Exception {
		WaeWebView view = Host.startPage();
		String home = view.getUrl();
		// Three lifetimes are compared on one page: a second create of DATA.Parameters or of
		// Intent returns the same id, while Devices gets a new id each time.
		int persistent = Host.create(view, "DATA.Parameters");
		int singleton = Host.create(view, "Intent");
		int plain = Host.create(view, "Devices");
		assertEquals(persistent, Host.create(view, "DATA.Parameters"));
		assertEquals(singleton, Host.create(view, "Intent"));
		assertNotEquals(plain, Host.create(view, "Devices"));
		assertEquals(-1, Host.create(view, "No.Such"));

		String next = home.replace("index.html", "next.html");
		new File(next.substring(7)).createNewFile();
		view.loadUrl(next);
		Host.idle(100);
		// After the page changes, the persistent object keeps its id and the singleton is made
		// anew.
		assertEquals(persistent, Host.create(view, "DATA.Parameters"));
		assertNotEquals(singleton, Host.create(view, "Intent"));
		// the plain object of the last page is gone
		assertEquals("", Host.call(view, plain, "getModel"));

		// go(-1) walks back one entry in history, to the first page.
		view.jsObjectHelper.go(-1);
		assertEquals(home, view.getUrl());
	}

	@Test
	public void aPageGetsOnlyTheObjectsItsPermissionsList() throws Exception {
		WaeWebView view = Host.startPage();
		// put returns the previous list, and finally restores it so that other tests keep the full
		// set; the narrowed list omits Intent, so its create fails.
		String all = WaeSettings.s().permissions.put("file://", "DATA.Parameters,Devices");
		try {
			assertNotEquals(-1, Host.create(view, "Devices"));
			assertEquals(-1, Host.create(view, "Intent"));
		} finally {
			WaeSettings.s().permissions.put("file://", all);
		}
	}

	@Test
	public void callsConvertArgumentsAndResultsMethodListAndScripts() throws Exception {
		WaeWebView view = Host.startPage();
		WaeJsObjectHelper iwae = view.jsObjectHelper;
		int params = Host.create(view, "DATA.Parameters");

		// String arguments arrive URL-decoded; boolean result
		assertTrue(iwae._callB(params, "add", new String[] { "k", WaeSettings.encodeURIComponent("a b&c=中+") }));
		assertEquals("a b&c=中+", Host.call(view, params, "get", "k"));
		// an "undefined" argument is left out, so the shorter overload answers
		assertEquals("a b&c=中+", iwae._callS(params, "get", new String[] { "k", "undefined" }));
		assertEquals("d", Host.call(view, params, "get", "none", "d"));
		iwae._callV(params, "clear", null);
		assertEquals("", Host.call(view, params, "get", "k"));

		// int arguments and results (boolean arguments: SimpleFileTest)
		int transition = Host.create(view, "EventTransition");
		iwae._callV(transition, "addKeyTransition", new String[] { "19", "51" });
		assertEquals(Integer.valueOf(51), EventTransition.keysTransition.get(19));
		// A non-numeric int argument makes the call fail, so no mapping for 20 is added.
		iwae._callV(transition, "addKeyTransition", new String[] { "20", "x" });
		assertFalse(EventTransition.keysTransition.containsKey(20));
		iwae._callV(transition, "setCombinationKey", new String[] { "59" });
		assertEquals(59, iwae._callI(transition, "getCombinationKey", null));
		iwae._callV(transition, "clearCombinationKey", null);

		// results of another type, unknown methods and objects
		assertEquals(-1, iwae._callI(params, "get", new String[] { "k" }));
		assertEquals(-1f, iwae._callF(params, "get", new String[] { "k" }), 0f);
		assertFalse(iwae._callB(params, "noSuchMethod", null));
		assertEquals("", iwae._callS(99999, "get", new String[] { "k" }));

		// The list is a bracketed array of entries, each with a method name, a parameter count and
		// a return type.
		String list = iwae._methodList("DATA.Parameters");
		assertTrue(list, list.startsWith("[ ") && list.endsWith(" ]"));
		// the overload with the most parameters
		assertTrue(list, list.contains("\"get\" , 2,\"java.lang.String\""));
		assertTrue(list, list.contains("\"clear\" , 0,\"void\""));
		assertEquals("", iwae._methodList("No.Such"));

		// Scripts are looked up by name, and an unknown name yields an empty string.
		assertTrue(iwae._scripts("_encoded_pageinit").contains("_onMessage"));
		assertEquals("", iwae._scripts("no_such_script"));
		assertEquals(WaeJsObjectHelper.READY, iwae.state());
	}
}
