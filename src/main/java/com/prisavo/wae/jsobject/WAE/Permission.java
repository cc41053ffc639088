package com.prisavo.wae.jsobject.WAE;

import com.prisavo.wae.WaePersistentJsObject;
import com.prisavo.wae.WaeWebView;

/**
 * The view's permission object, made with its js object helper (before the view has its
 * activity) and kept in the persistent pool as "WAE.Permission".
 */
public class Permission extends WaePersistentJsObject {

	public Permission() {
		super();
	}

	public Permission(WaeWebView view) {
		super(view);
	}

	@Override
	protected void init() {
	}
}
