package com.talmefen.localboss.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class MacCodeGetter {
	
	private static final String emptyMAC = "00:00:00:00:00:00";
	
	private static final String ETHERNET_MAC_ADDRESS_FILE_PATH = "/sys/class/efuse/mac";
	
	public static String getEthernetMacAddress() {

		BufferedReader bufferedReader = null;
		String tempMAC = null;
		String srcStr = null;
		try {
			bufferedReader = new BufferedReader(new InputStreamReader(
					new FileInputStream(ETHERNET_MAC_ADDRESS_FILE_PATH)));

			srcStr = bufferedReader.readLine();
			if (srcStr != null) {
				Log.d("TAG", "EFUSE MAC:" + srcStr);
			}
			if (srcStr != null && (!srcStr.equalsIgnoreCase(emptyMAC))) {
				tempMAC = srcStr.toUpperCase();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return tempMAC;
	}
	
	public static String getLocalMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
	}

}
