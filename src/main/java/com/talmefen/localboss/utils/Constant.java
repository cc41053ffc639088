package com.talmefen.localboss.utils;

import android.content.Context;
import android.util.Log;

import com.prisavo.localboss.R;

/**
 * 公共常量类
 */
public class Constant {
	// 远程服务器地址
	public static String service_address = "";
	public static String SoftVersion = "V1.0";
	// 后台服务地址
	public static String HOST_ADRESS = "http://" + service_address
			+ "/index.php/api/";

	public static String Base_Permission_HOST_ADRESS = "http://"
			+ service_address + "/index.php/api/getservice/";

	public static String Permission_HOST_ADRESS = "http://" + service_address
			+ "/index.php/api/";

	// servicecode
	public static final String ServerCode = "YOUR_SERVER_CODE";
	// softsolftwareId
	public static final String SoftWareID = "YOUR_SOFTWARE_ID";

	public static String LicenseCode = "YOUR_LICENSE_CODE";

	public static String getLicenseCode() {
		return LicenseCode;
	}

	public static void setLicenseCode(String licenseCode) {
		LicenseCode = licenseCode;
	}
	public static final String PowerCode = "YOUR_POWER_CODE";
	public static final String softwareKey = "YOUR_SOFTWARE_KEY";

	public static final int VERIFY_WEB = 0x01;
	public static final int VERIFY_BOSS = 0x02;
	public static final int ACTIVE_SOFT = 0x04;
	public static final int UPDATE_ACTIVECODE = 0x05;
	public static final int VERIFY_LICENSE = 0x06;
	public static final int REFREASH_APP_LIST = 0x07;
	public static final int OBTAIN_POWAR = 0x08;
	public static final int JUDGE_NETWORK = 0x09;

	public static final int SOFT_UPDATE = 0x10;
	public static final int SHOW_WARNING_DIALOG = 0x11;

	public static void initServerAddress(Context context) {

		service_address = context.getString(R.string.default_server);

		Log.i("constent", "service_address = " + service_address);

		fillData();
		
	}
	
	public static void fillData(){
		
		HOST_ADRESS = "http://" + service_address
				+ "/index.php/api/";

		Base_Permission_HOST_ADRESS = "http://"
				+ service_address + "/index.php/api/getservice/";

		Permission_HOST_ADRESS = "http://" + service_address
				+ "/index.php/api/";

	}
	
	
}
