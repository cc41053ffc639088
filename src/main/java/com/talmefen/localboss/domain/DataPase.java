/*
 * Parses a JSON string into a VerfyInfo holding its "status" and "auth_url" values, and returns
 * null when the input is null or the JSON cannot supply both.
 */
package com.talmefen.localboss.domain;

import com.talmefen.localboss.VerfyInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DataPase {

	/**
	 * parse the verify info from json
	 */
	public VerfyInfo getVerfyInfo(String data) {
		if(data == null){
			return null;
		}
		VerfyInfo mVerfyInfo = null;
		try {
			mVerfyInfo = new VerfyInfo();
			JSONObject jObj = new JSONObject(data);
			String status = jObj.getString("status");
			mVerfyInfo.setState(status);
			String auth_url = jObj.getString("auth_url");
			mVerfyInfo.setAuth_url(auth_url);
		} catch (JSONException e) {
			e.printStackTrace();
			// Drops the partly filled VerfyInfo, so a caller gets either both fields set or null.
			return null;
		}
		return mVerfyInfo;
	}
	
}
