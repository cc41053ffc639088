package com.prisavo.wae;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of every object the page creates through iwae._createobj. Its public methods are the ones
 * the page can call, so this class keeps its own public surface small.
 */
public abstract class WaeAbstractJsObject {
	private static final String JSOBJECT_PACKAGE = "com.prisavo.wae.jsobject.";
	// 0 is left for the page-side wae object itself
	private static final AtomicInteger nextObjectId = new AtomicInteger(1);

	protected WaeWebView view;
	/** handle of this object in the view's objectPool and in the page; never changes */
	protected final int objectId = nextObjectId.getAndIncrement();
	/** class name below com.prisavo.wae.jsobject, e.g. "WAE.Alias" */
	protected String JsInterfaceName;

	public WaeAbstractJsObject() {
		String name = getClass().getName();
		JsInterfaceName = name.startsWith(JSOBJECT_PACKAGE) ? name.substring(JSOBJECT_PACKAGE.length()) : name;
	}

	public WaeAbstractJsObject(WaeWebView v) {
		this();
		setWebView(v);
	}

	/** runs every time the object is (re)attached to a view, so it must be safe to run again */
	protected abstract void init();

	public void setWebView(WaeWebView v) {
		view = v;
		init();
	}

	public int getObjectId() {
		return objectId;
	}

	/** may be called twice (objectPool and the persistent pool); view stays set for subclasses */
	public void destory() {
	}
}
