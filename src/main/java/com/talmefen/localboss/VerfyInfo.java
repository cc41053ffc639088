/*
 * Holds a verification state and an authentication address, both set only through setters.
 */
package com.talmefen.localboss;

/**
 * 验证信息: 状态与认证地址.
 */
public class VerfyInfo {
	private String state;
	private String auth_url;

	public void setState(String state) {
		this.state = state;
	}

	public void setAuth_url(String auth_url) {
		this.auth_url = auth_url;
	}
}
