/*
 * Fetches column and portal permission lists for this device from a remote service on a background
 * thread and stores them both in the DataParams store and in preferences. getPermissions reloads
 * the host, MAC and serial, calls Boss.GetService, saves the results and posts the caller's
 * Runnable to the handler of the thread that built this object. When the MAC is missing or the
 * call reports an error, getMacOrPermissionsError is scheduled to call getPermissions again.
 * Retries continue until a success resets the shared failure counter.
 */
package com.talmefen.localboss;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talmefen.localboss.utils.Constant;
import com.talmefen.localboss.utils.PreferencesManager;
import com.prisavo.db.domain.DataParams;
import com.prisavo.db.server.DataParamsServiceBean;

/**
 * 权限请求管理类. 从服务器获取权限信息, 失败时在后台定时重试.
 */
public class PermissionHelper {

	final String password = "xxx";
	Context mContext;
	Runnable mCallBack;
	public static final String PORTAL_PERMISSIONS = "PORTAL_PERMISSIONS";
	public static final String COLUMN_PERMISSIONS = "COLUMN_PERMISSIONS";

	Handler mHandler = new Handler();

	private Boss boss;
	/**
	 * One day in milliseconds: 24*60*60*1000 = 86,400,000.
	 */
	public static final long UPDATEPERMISSIONSTIMELONG = 24 * 60 * 60 * 1000;
	private Handler myHandler;

	String MacID;
	String DeviceID;
	private DataParamsServiceBean mDataParamsServiceBean;

	/**
	 * Must run on a thread with a Looper, because both handlers bind to it; retries and the
	 * caller's callback later run on that thread. MacID starts from the logged-in user id and
	 * falls back to the stored MAC.
	 */
	public PermissionHelper(Context context) {
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 100) {
					Toast.makeText(mContext, "未能获取到SN号，请联系系统管理员！", Toast.LENGTH_SHORT).show();
				} else if (msg.what == 200) {
					Toast.makeText(mContext, "未能获取到MAC地址，请联系系统管理员！", Toast.LENGTH_SHORT).show();
				}
			}
		};
		mContext = context;
		mDataParamsServiceBean = new DataParamsServiceBean(mContext);
		boss = new Boss();
		boss.setTimeout(40000);
		boss.setHost(Constant.Base_Permission_HOST_ADRESS);
		MacID = PreferencesManager.getString(mContext, UserManager.LOGIN_USERID, "");
		if ("".equals(MacID)) {
			MacID = PreferencesManager.getString(mContext, "TVATABOSSMACPREFERENCE", "");
		}
		DeviceID = android.provider.Settings.System.getString(mContext.getContentResolver(), "udrm_sn");
	}

	void reLoadAddress() {
		boss.setHost(Constant.Base_Permission_HOST_ADRESS);
		// Unlike the constructor, this takes MacID only from the stored MAC key, so each
		// getPermissions call replaces a value that came from the login user id.
		MacID = PreferencesManager.getString(mContext, "TVATABOSSMACPREFERENCE", "");
		DeviceID = android.provider.Settings.System.getString(mContext.getContentResolver(), "udrm_sn");
	}

	private SharedPreferences getBossSP() {
		SharedPreferences sp = mContext.getSharedPreferences("bossSP", 0);
		return sp;
	}

	/**
	 * 获取权限.
	 * 
	 * @param callBack
	 */
	public void getPermissions(final Runnable callBack) {
		Log.i("btGetServiceLocalBoss", "getPermissions");
		mCallBack = callBack;
		reLoadAddress();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// With no MAC the whole fetch is retried in 30 s, and the callback is not posted
				// on this path.
				if (MacID == null || "".equals(MacID)) {
					Log.i("permission", "get mac error the MacTD is " + MacID);
					mHandler.postDelayed(getMacOrPermissionsError, 30000L);
					return;
				}
				// The key persists across runs, and a stored value of 1 is sent as 888.
				CountInfo.key = PreferencesManager.getInteger(mContext, "localbosskey", CountInfo.key);
				if (CountInfo.key == 1)
					CountInfo.key = 888;
				CountInfo info = boss.GetService(DeviceID, MacID, CountInfo.key + "", new DownLoadInterface() {

					@Override
					public void onSuccess() {
						Log.i("permission", "load success reload");
						flag_record_error = 0;
					}

					@Override
					public void onError() {

						Log.i("permission", "load errror reload");
						mHandler.postDelayed(getMacOrPermissionsError, 60000L);
					}

				});
				// Whatever CountInfo.key holds after the call is written back for the next
				// request.
				PreferencesManager.writeInteger(mContext, "localbosskey", CountInfo.key);
				Log.i("btGetServiceLocalBoss","webservices-->" + DeviceID  + "--MacID" + MacID);
				if (info != null) {
					info.toString();
				}
				String column_permissions = "null";
				String portal_permissions = "null";
				if (info != null) {
					if (info.ListCount > 0) {
						// Drops the first and last characters of the text, e.g. "[3, 7]" becomes
						// "3, 7"; an empty list keeps the literal "null".
						column_permissions = info.al.toString().substring(1, info.al.toString().length() - 1);
					}
					if (info.portalPermissions != null && info.portalPermissions.size() > 0) {
						portal_permissions = info.portalPermissions.toString().substring(1,
								info.portalPermissions.toString().length() - 1);
					}
				}
				
				Log.i("LocalBoss", "COLUMN_PERMISSIONS---->" + column_permissions);
				Log.i("LocalBoss", "PORTAL_PERMISSIONS---->" + portal_permissions);
				// A null result saves nothing, so earlier stored permissions stay in place; the
				// callback is still posted.
				if (info != null) {
					savePermissions(COLUMN_PERMISSIONS, column_permissions);
					savePermissions(PORTAL_PERMISSIONS, portal_permissions);
				}
				if (callBack != null) {
					myHandler.post(callBack);
				}
			}

		}).start();

	}

	/**
	 * Counts retries since the last successful load, which resets it to 0.
	 */
	int flag_record_error = 0;

	Runnable getMacOrPermissionsError = new Runnable() {

		@Override
		public void run() {
			flag_record_error++;
			// After more than 720 retries, at least 30 to 60 s apart (6 to 12 hours or more), the
			// column permissions are cleared to "null". Portal permissions are kept, and retries
			// go on.
			if (flag_record_error > 720L) {
				Log.i("permission", "retry " + flag_record_error + "will clean permissions");
				savePermissions(COLUMN_PERMISSIONS, "null");
			}
			getPermissions(mCallBack);

		}
	};

	/**
	 * Writes to the database store first, then to preferences under the same key.
	 */
	void savePermissions(String key, String value) {
		mDataParamsServiceBean.save(new DataParams(key, value));
		PreferencesManager.writeString(mContext, key, value);
	}
}
