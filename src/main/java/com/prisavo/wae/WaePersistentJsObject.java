package com.prisavo.wae;

/**
 * One instance per view and class: kept in the view's persistent pool, it survives page navigation
 * and is told of every new page by onPageInitialized.
 */
public abstract class WaePersistentJsObject extends WaeAbstractJsObject {

	public WaePersistentJsObject() {
		super();
	}

	public WaePersistentJsObject(WaeWebView v) {
		super(v);
	}

	/** called just before the page-init script runs on a new page */
	protected void onPageInitialized() {
	}
}
