package com.prisavo.wae;

/**
 * One instance per page: _createobj returns the same object until the next page starts.
 */
public abstract class WaeSingletonJsObject extends WaeAbstractJsObject {

	public WaeSingletonJsObject() {
		super();
	}
}
