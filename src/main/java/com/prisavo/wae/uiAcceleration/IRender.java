package com.prisavo.wae.uiAcceleration;

/**
 * The handle WaeActivity gets by binding RenderService.
 */
public interface IRender {
	void stop();
}
