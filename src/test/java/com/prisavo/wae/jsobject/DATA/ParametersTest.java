/*
 * Checks the page's DATA.Parameters object against each of its stores: in-memory values shared
 * with the view's waeparams, the JS_CONFIG shared preferences, private and shared flash stores
 * that change only on commit, and a content-provider store that commits at once. Each check reads
 * back through the same object, and where a store is visible outside it, also through that store
 * directly.
 */
package com.prisavo.wae.jsobject.DATA;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.prisavo.tools.data.PropertyContentProviderUtil;
import com.prisavo.wae.Host;
import com.prisavo.wae.WaeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParametersTest {

	@Test
	public void pageKeepsValuesInMemoryAndInPreferences() throws Exception {
		WaeWebView view = Host.startPage();
		int id = Host.create(view, "DATA.Parameters");
		// waeparams and DATA.Parameters share the in-memory values
		view.waeparams.add("a", "1");
		assertEquals("1", Host.call(view, id, "get", "a"));
		Host.call(view, id, "add", "b", "2");
		Host.call(view, id, "remove", "a");
		assertEquals("", Host.call(view, id, "get", "a"));
		// A missing key reads as "" by default and as the given second argument when there is one.
		assertEquals("x", Host.call(view, id, "get", "a", "x"));
		assertEquals("2", view.waeparams.get("b"));
		Host.call(view, id, "clear");
		assertEquals("", view.waeparams.get("b"));

		Host.call(view, id, "addPersistence", "p", "v");
		// addPersistence writes to the app's JS_CONFIG preferences, read here straight from
		// SharedPreferences.
		assertEquals("v", RuntimeEnvironment.getApplication().getSharedPreferences("JS_CONFIG", Context.MODE_PRIVATE).getString("p", null));
		assertEquals("v", Host.call(view, id, "getPersistence", "p"));
		Host.call(view, id, "removePersistence", "p");
		assertEquals("d", Host.call(view, id, "getPersistence", "p", "d"));
	}

	@Test
	public void innerFlashStoresShowCommittedValuesAndContentProviderStore() throws Exception {
		WaeWebView view = Host.startPage();
		int id = Host.create(view, "DATA.Parameters");
		Host.call(view, id, "addPrivateInnerFlashPersistence", "k", "private");
		// Before commit the private flash store reads as empty; the value appears only after
		// commitPrivateInnerFlashPersistence.
		assertEquals("", Host.call(view, id, "getPrivateInnerFlashPersistence", "k"));
		Host.call(view, id, "commitPrivateInnerFlashPersistence");
		assertEquals("private", Host.call(view, id, "getPrivateInnerFlashPersistence", "k"));
		assertEquals("d", Host.call(view, id, "getSharedInnerFlashPersistence", "k", "d"));

		Host.call(view, id, "addSharedInnerFlashPersistenceWithAutoCommit", "k", "shared");
		assertEquals("shared", Host.call(view, id, "getSharedInnerFlashPersistence", "k"));
		// The shared and private stores keep separate values under the same key "k".
		assertEquals("private", Host.call(view, id, "getPrivateInnerFlashPersistence", "k"));

		Host.call(view, id, "removeSharedInnerFlashPersistence", "k");
		// A removal in the shared store stays invisible until commitSharedInnerFlashPersistence.
		assertEquals("shared", Host.call(view, id, "getSharedInnerFlashPersistence", "k"));
		Host.call(view, id, "commitSharedInnerFlashPersistence");
		assertEquals("", Host.call(view, id, "getSharedInnerFlashPersistence", "k"));

		// the content-provider store
		Host.call(view, id, "addContentProviderPersistenceWithAutoCommit", "u", "2");
		Host.call(view, id, "addContentProviderPersistenceWithAutoCommit", "w", "3");
		assertEquals("2", Host.call(view, id, "getContentProviderPersistence", "u"));
		// The value is also read through PropertyContentProviderUtil, so the page writes to the
		// same provider store.
		assertEquals("2", PropertyContentProviderUtil.getPropertyContentProviderUtil(RuntimeEnvironment.getApplication()).getString("u"));
		Host.call(view, id, "removeContentProviderPersistenceWithAutoCommit", "u");
		assertEquals("d", Host.call(view, id, "getContentProviderPersistence", "u", "d"));
		assertEquals("3", Host.call(view, id, "getContentProviderPersistence", "w", "d"));
		Host.call(view, id, "clearContentProviderPersistenceWithAutoCommit");
		// After the clear, "w" reads as "" as well, though it was set separately from "u".
		assertEquals("", Host.call(view, id, "getContentProviderPersistence", "w"));
	}
}
