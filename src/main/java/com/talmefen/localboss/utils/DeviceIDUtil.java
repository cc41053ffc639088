package com.talmefen.localboss.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import com.prisavo.tools.CommandExecutor;
import com.prisavo.tools.file.FileOperateUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class DeviceIDUtil {

	private static final String TAG = "LocalBoss";
	private Context mContext = null;
	private String wlanMacPath = "/sys/class/net/wlan0/address";
	private String ethMacPath = "/sys/class/net/eth0/address";
	public DeviceIDUtil(Context mContext) {
		super();
		this.mContext = mContext;
	}
	
	@Deprecated
	private String getMacAddress() {
		
		String userID = "";
		
		FileOperateUtil myUtil = FileOperateUtil.getFileOperateUtil(mContext);
		String command = myUtil.getRootNativePath()+"/getmac";
		
		if("".equals(command)){
			return userID;
		}else{
			
			String str = null;
			
			try {
				InputStream ins = CommandExecutor
						.getCommandConsoleWithBlock(command);

				str = IOUtils.toString(ins);
				Log.i(TAG, "getmac:--->" + str);
				System.out.println("getmac:--->" + str);

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (str == null || str.contains("get error")) {
				
				try {

					WifiManager wifiManager = (WifiManager) mContext
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					String mMacAddress = wifiInfo.getMacAddress();

					if (mMacAddress == null) {

						userID = "";

					} else {
						Log.w(TAG, "Socket get Mac occur Error , so we will return Wifi Mac Addr : "
										+ mMacAddress);

						userID = ("m" + mMacAddress.replace(":", "")).trim();
						
						String userData = ("mac" + mMacAddress.replace(":", "")).trim();
						
						Log.i(TAG, "wify userID--->" + userID+ "userdata--->" + userData);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				str = str.replace(":", "");

				userID = ("m" + str).trim();
				
				String userData = ("mac" + str).trim();
				
				Log.i(TAG, "getmac  userID--->" + userID+ "userdata--->" + userData);
			}
				
		}
		
		return userID;
	}

	/**
	 * 获取本机的SN
	 * 
	 * @return
	 */
	private String getSN() {

			String sn = Settings.System.getString(
					mContext.getContentResolver(), "udrm_sn");

			if (sn == null) {

				sn = null;
			}
		return sn;
	}

	public String getDeviceID(){
		return getMacAddress();
	}
	
	public String getWlanMac(){
		BufferedReader br = null;
		String wlanMac = "";
		try {
			 File wlanFile = new File(wlanMacPath);
			 if(wlanFile.exists()){
				 br = new BufferedReader(new FileReader(wlanFile));
				 wlanMac = br.readLine();
			 }
             if(null == wlanMac || "".equals(wlanMac)){//从WifiManager读取Wifi MAC
                     WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                     WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                     wlanMac = wifiInfo.getMacAddress();
                     if(null == wlanMac){
                             return "";      
                    }      
            }
             return getHandleMac(wlanMac);
		}catch(Exception ex){
			 ex.printStackTrace();
		}finally{
			if(br != null){
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}
	
	private String getHandleMac(String mac){
		mac = ("m" + mac.replace(":", "")).trim();
		return mac;
	}
    public String getEthMac(){
           BufferedReader br = null;
           try {
                   File ethFile = new File(ethMacPath);
                   if(!ethFile.exists())
                           return "";
                   br = new BufferedReader(new FileReader(ethFile));
                   String ethMac = br.readLine();
                   return getHandleMac(ethMac);
           }catch(Exception ex){
                   ex.printStackTrace();
           }finally{
                   if(br != null){
                           try {
                                   br.close();
                           } catch (IOException e) {
                                   e.printStackTrace();
                           }
                   }
           }
           return "";
    }

	
}
