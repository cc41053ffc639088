package com.prisavo.tools;

/**
 * Result of a background operation (InitDataUtil.initData).
 */
public interface IOperaterResultNotice {

	void onOperaterSuccess();

	void onOperaterFinish();

	void onOperaterFailure();
}
