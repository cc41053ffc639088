/*
 * Holds a login result's return code and user id as strings, with plain getters and setters and no
 * checks.
 */
package com.talmefen.localboss.domain;

/**
 * 登录结果: 返回码与用户ID.
 */
public class UserParams {
	private String returnCode;
	private String userId;

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
