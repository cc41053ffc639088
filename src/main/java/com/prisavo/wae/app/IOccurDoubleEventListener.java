package com.prisavo.wae.app;

/**
 * Told when the same key goes down twice within WaeWebView.mDoubleKeyEventSpacingInterval.
 */
public interface IOccurDoubleEventListener {
	void onOccurDoubleEvent(int keyCode);
}
