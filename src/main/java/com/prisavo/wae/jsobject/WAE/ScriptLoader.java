/*
 * Keeps one script string that is run in the view each time onPageInitialized is called, until
 * clean empties it or save replaces it.
 */
package com.prisavo.wae.jsobject.WAE;

import com.prisavo.wae.WaePersistentJsObject;

public class ScriptLoader extends WaePersistentJsObject {
	String scriptCode = "";

	@Override
	protected void init() {

	}

	public void save(String code) {
		scriptCode = code;
	}

	public void clean() {
		scriptCode = "";
	}

	protected void onPageInitialized() {

		// Skips both null and empty code, so after clean nothing runs.
		if (scriptCode != null && scriptCode.length() > 0) {
			view.execScriptBlockAsync(scriptCode);
		}
	}
}
