/*
 * Gives script app-package access; setHome saves the given name as APPHOME in the private
 * TVA_APP_CONF preferences, while count returns 0 and getAppAt returns an empty string.
 */
package com.prisavo.wae.jsobject.WAE;

import android.content.Context;
import android.content.SharedPreferences;

import com.prisavo.wae.WaeSingletonJsObject;

public class AppPackage extends WaeSingletonJsObject {

	@Override
	protected void init() {

	}

	public int count() {
		return 0;
	}

	public String getAppAt(int index) {
		return "";
	}

	public void setHome(String name) {

		SharedPreferences settings = view.activity.getSharedPreferences("TVA_APP_CONF", Context.MODE_PRIVATE);
		// commit writes the change synchronously before setHome returns.
		settings.edit().putString("APPHOME", name).commit();
	}
}
