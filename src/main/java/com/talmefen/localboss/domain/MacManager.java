/*
 * Finds a device identifier from the WLAN or Ethernet MAC and stores it through saveMac. startWork
 * picks the interface from a string resource. When the chosen MAC is empty, an error dialog
 * appears whose buttons open system settings and start a handler loop that retries every 30
 * seconds until a MAC is read. The retry runnables and the timer share mHandler, and
 * startGetMacTimer clears both before posting one, so at most one retry loop is queued.
 */
package com.talmefen.localboss.domain;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.talmefen.localboss.dialog.SettingDialog;
import com.talmefen.localboss.dialog.ShowGetMacErrorDialog;
import com.talmefen.localboss.utils.CommonUtils;
import com.talmefen.localboss.utils.DeviceIDUtil;
import com.talmefen.localboss.utils.PreferencesManager;
import com.prisavo.db.dao.GlobalDeviceInfoDAO;
import com.prisavo.db.domain.DeviceInfo;
import com.prisavo.localboss.R;

public class MacManager
{

	/**
	 * Preferences key under which saveMac stores the value; LBService reads it to tell whether an
	 * identifier already exists.
	 */
	public static final String TVATABOSSMACPREFERENCE = "TVATABOSSMACPREFERENCE";

	private final static int FLAG_GETWLANMAC = 100;

	private final static int FLAG_GETETHMAC = 101;

	private final static String FLAG_CHECK_STATE_ETH = "state_eth";

	private final static String FLAG_CHECK_STATE_WLAN = "state_wlan";

	private final static String FLAG_CHECK_STATE_AUTO = "state_auto";

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs it, so a
	 * MacManager must be created on a thread that has one; all retries run there.
	 */
	Handler mHandler = new Handler();

	private Context mContext;

	private DeviceIDUtil deviceUtil;

	public MacManager(Context context)
	{
		mContext = context;
		deviceUtil = new DeviceIDUtil(mContext);
	}

	/**
	 * when you want to start work used this method
	 */
	public void startWork()
	{
		// Any value other than the three known modes takes the auto path, the same as
		// "state_auto".
		String MacZZFlag = mContext.getString(R.string.net_check_mode);
		if (FLAG_CHECK_STATE_AUTO.equals(MacZZFlag))
		{// 自动方式
			checkAutoMac();
		}
		else if (FLAG_CHECK_STATE_WLAN.equals(MacZZFlag))
		{
			checkWlanMac();
			// The timer starts whatever the immediate check found, so a MAC found here is written
			// once now and again on the first poll.
			startGetMacTimer(FLAG_GETWLANMAC);
		}
		else if (FLAG_CHECK_STATE_ETH.equals(MacZZFlag))
		{
			checkEthMac();
			startGetMacTimer(FLAG_GETETHMAC);
		}
		else
		{// 默认为自动方式
			checkAutoMac();
		}
	}

	Runnable getWlanMacRunable = new Runnable()
	{
		@Override
		public void run()
		{
			String wlanMac = deviceUtil.getWlanMac();
			if (wlanMac != null && !"".equals(wlanMac))
			{
				saveMac(wlanMac);
			}
			else
			{
				// Reposts itself after 1000 * 30 ms until a non-empty MAC comes back or
				// startGetMacTimer removes it.
				mHandler.postDelayed(getWlanMacRunable, 1000 * 30);
			}
		}
	};

	Runnable getEthMacRunable = new Runnable()
	{
		@Override
		public void run()
		{
			String ethMac = deviceUtil.getEthMac();
			if (ethMac != null && !"".equals(ethMac))
			{
				saveMac(ethMac);
			}
			else
			{
				mHandler.postDelayed(getEthMacRunable, 1000 * 30);
			}
		}
	};

	private void startGetMacTimer(int flag)
	{
		switch (flag)
		{
			case FLAG_GETWLANMAC:
				// Both loops are removed before posting, so switching between WLAN and Ethernet
				// polling, or restarting one, never leaves two loops running; other flag values do
				// nothing.
				mHandler.removeCallbacks(getWlanMacRunable);
				mHandler.removeCallbacks(getEthMacRunable);
				mHandler.post(getWlanMacRunable);
				break;

			case FLAG_GETETHMAC:
				mHandler.removeCallbacks(getEthMacRunable);
				mHandler.removeCallbacks(getWlanMacRunable);
				mHandler.post(getEthMacRunable);
				break;
		}
	}

	public void checkAutoMac()
	{
		String wlanMac = deviceUtil.getWlanMac();
		Log.i("macManager", "get the wlan mac is " + wlanMac);
		if (wlanMac != null && !"".equals(wlanMac))
		{
			saveMac(wlanMac);
		}
		else
		{
			// WLAN is tried first. On failure, the positive button keeps waiting for WLAN by
			// polling and opening settings. The negative button falls back to Ethernet, which
			// shows its own error dialog if that MAC is empty too.
			new SettingDialog(mContext, new SettingDialog.OnChoiceItemInf()
			{
				@Override
				public void onPositiveButton(DialogInterface dialog)
				{
					Log.i("macManager", "will open setting");
					MacManager.this.startGetMacTimer(FLAG_GETWLANMAC);
					CommonUtils.openSetting(mContext);
				}

				@Override
				public void onNegativeButton(DialogInterface dialog)
				{
					MacManager.this.checkEthMac();
				}
			}).toast(mContext.getString(R.string.getwlanerror));
		}

	}

	/**
	 * when we setting MacZZ by WlanMac,this method can be invoked
	 */
	private void checkWlanMac()
	{
		String wlanMac = deviceUtil.getWlanMac();
		Log.i("macManager", "get the wlan mac is " + wlanMac);
		if (wlanMac != null && !"".equals(wlanMac))
		{
			saveMac(wlanMac);
		}
		else
		{
			Log.i("macManager", "will open wlan error dialog");
			new ShowGetMacErrorDialog(mContext, new ShowGetMacErrorDialog.OnChoiceItemInf()
			{
				@Override
				public void onButtonClick(DialogInterface dialog)
				{
					// Polling starts before settings open, so a MAC that appears once the user
					// enables the interface is picked up at the next 30-second poll.
					MacManager.this.startGetMacTimer(FLAG_GETWLANMAC);
					CommonUtils.openSetting(mContext);
				}
			}).toast(mContext.getString(R.string.getwlanerror));
		}
	}

	/**
	 * when we setting MacZZ by eth,this method can be invoked
	 */
	private void checkEthMac()
	{
		String ethMac = deviceUtil.getEthMac();
		Log.i("macManager", "get the eth mac is " + ethMac);
		if (ethMac != null && !"".equals(ethMac))
		{
			saveMac(ethMac);
		}
		else
		{
			Log.i("macManager", "will open eth error dialog");
			new ShowGetMacErrorDialog(mContext, new ShowGetMacErrorDialog.OnChoiceItemInf()
			{
				@Override
				public void onButtonClick(DialogInterface dialog)
				{
					MacManager.this.startGetMacTimer(FLAG_GETETHMAC);
					CommonUtils.openSetting(mContext);
				}
			}).toast(mContext.getString(R.string.getetherror));
		}
	}

	/**
	 * Writes the same value to two stores: the preferences key above and the shared DeviceInfo
	 * entry "TALMEFEN_DEVICE_ID_NAME"; a later call overwrites both.
	 */
	public void saveMac(String MacData)
	{
		PreferencesManager.writeString(mContext, TVATABOSSMACPREFERENCE,
				MacData);
		GlobalDeviceInfoDAO mGlobalDeviceInfoDAO = GlobalDeviceInfoDAO
				.getGlobalDeviceInfoDAO(mContext);
		DeviceInfo mDeviceInfo = new DeviceInfo("TALMEFEN_DEVICE_ID_NAME", MacData);
		mGlobalDeviceInfoDAO.save(mDeviceInfo);
	}
}
