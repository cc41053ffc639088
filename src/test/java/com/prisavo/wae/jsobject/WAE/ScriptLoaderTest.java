/*
 * Checks that a script saved through WAE.ScriptLoader is injected into the page on each later load
 * until clean removes it. The script arrives URI-encoded, decoded and evaluated inside a
 * setTimeout. Creating the object a second time on the same page returns the same id.
 */
package com.prisavo.wae.jsobject.WAE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prisavo.wae.Host;
import com.prisavo.wae.WaeJsObjectHelper;
import com.prisavo.wae.WaeSettings;
import com.prisavo.wae.WaeWebView;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScriptLoaderTest {
	/**
	 * The non-ASCII text checks that the encodeURIComponent and decodeURIComponent round trip
	 * keeps the code intact.
	 */
	static final String CODE = "window.saved = '保存';";

	/** the scripts the page gets when it loads again and its page-init runs */
	static List<String> reload(final WaeWebView view) throws Exception {
		// Earlier scripts are read out first, so the returned list holds only what this reload
		// injected.
		Host.scripts(view);
		view.loadUrl(view.getUrl());
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return view.jsObjectHelper.state() == WaeJsObjectHelper.READY;
			}
		}, 3000);
		Host.idle(100);
		return Host.scripts(view);
	}

	@Test
	public void savedScriptRunsOnEveryPageUntilCleaned() throws Exception {
		WaeWebView view = Host.startPage();
		int id = Host.create(view, "WAE.ScriptLoader");
		Host.call(view, id, "save", CODE);
		String saved = "javascript:setTimeout(function(){eval(decodeURIComponent('" + WaeSettings.encodeURIComponent(CODE) + "'));},1);";
		assertTrue(reload(view).contains(saved));
		// A second reload shows that the script is kept across loads, not used once.
		assertTrue(reload(view).contains(saved));
		// The same id comes back, so clean below acts on the object that saved the script.
		assertEquals(id, Host.create(view, "WAE.ScriptLoader"));
		Host.call(view, id, "clean");
		assertTrue(!reload(view).contains(saved));
	}
}
