/*
 * Runs in the background. On creation it makes sure a generated identifier is stored, loads the
 * server address, copies bundled asset files to data storage, and then refreshes permissions once
 * a day. bossHandler orders this work: onCreate queues GETSERVERURLSUCCESS, whose handling starts
 * a file-copy thread, and that thread queues UPDATEPERMISSIONS, which reschedules itself every 24
 * hours. A ContentObserver on the settings provider reloads the server address after changes,
 * debounced by one second.
 */
package com.talmefen.localboss.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talmefen.localboss.PermissionHelper;
import com.talmefen.localboss.UserManager;
import com.talmefen.localboss.dialog.UserLoginDialog;
import com.talmefen.localboss.domain.MacManager;
import com.talmefen.localboss.utils.Constant;
import com.talmefen.localboss.utils.PreferencesManager;
import com.talmefen.localboss.utils.UUIDUtils;
import com.prisavo.localboss.R;
import com.prisavo.tools.CommandExecutor;
import com.prisavo.tools.file.FileOperateUtil;

import java.io.File;

public class LBService extends Service {
	private static final String TAG = "LocalBoss";

	private String userID;
	private String tempSessionID;
	private String sessionID;
	private String userData;
	private SharedPreferences preferences;
	private SharedPreferences bossSP;
	private SharedPreferences.Editor editor;
	private final int UPDATEPERMISSIONS = 60000;
	private final int GETSERVERURLSUCCESS = 1000001;
	private Context mContext;
	private static boolean isAllowCheck = false;
	private String activeCode = null;
	private Boolean havegetAppList = false;
	boolean isinitializing = false;
	private SettingObserver settingObserver;

	public LBService() {
	}

	private SharedPreferences getPASP() {
		return getSharedPreferences("com.prisavo.localboss_preferences",
				MODE_PRIVATE);
	}

	@Override
	public void onDestroy() {
		Log.d("TAG", "Services onDestroy");
		getContentResolver().unregisterContentObserver(settingObserver);
		bossHandler.removeCallbacks(updateServerFromSetting);
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		Toast
				.makeText(
						LBService.this,
						getString(R.string.service_start_message),
						Toast.LENGTH_LONG).show();
		// mContext must be set before the calls below, since checkUUID, startGetList and the
		// handler's toasts all use it.
		this.mContext = this;

		regestSettingObserver();
		checkUUID();
		startGetList();
		super.onCreate();
	}

	private void checkUUID() {
		String TALMEFEN_UUID = PreferencesManager.getString(mContext,
				"KEY_TALMEFEN_UUID", null);
		// Runs only when no identifier is stored. The generated value also goes through
		// MacManager.saveMac, which fills the MAC preference, so checkNetwork later sees a
		// non-empty identifier.
		if (TALMEFEN_UUID == null) {

			String rawUUID = UUIDUtils.getData();
			TALMEFEN_UUID = "r" + getRandomUUID(rawUUID);

			PreferencesManager.writeString(mContext, "KEY_TALMEFEN_UUID",
					TALMEFEN_UUID);

			MacManager mac = new MacManager(mContext);
			mac.saveMac(TALMEFEN_UUID);
		}
	}

	private String getRandomUUID(String rawUUID) {
		if (rawUUID != null && rawUUID.length() >= 3) {
			// Takes four characters at offsets 0, n/3 and 2n/3, then the last four digits of the
			// current time. For a 36-character raw value the offsets are 0, 12 and 24, giving 16
			// characters, or 17 with the "r" prefix.
			int index = rawUUID.length() / 3;

			String dataStr = "";

			for (int i = 0; i < 3; i++) {
				dataStr += rawUUID.substring(i * index, i * index + 4);
			}

			String timeStr = System.currentTimeMillis() + "";
			dataStr += timeStr.substring(timeStr.length() - 4);

			return dataStr;
		}

		return null;

	}

	private void startGetList() {
		Constant.initServerAddress(mContext);
		// sendEmptyMessage only queues the message, so initData runs after onCreate has returned.
		bossHandler.sendEmptyMessage(GETSERVERURLSUCCESS);
	}

	private void regestSettingObserver() {
		ContentResolver resolver = getContentResolver();
		settingObserver = new SettingObserver(bossHandler);
		// notifyForDescendants is true, so changes to any URI under data_params also trigger
		// onChange.
		resolver.registerContentObserver(
				Uri.parse("content://com.talmefen.db.providers/data_params"),
				true, settingObserver);

	}

	class SettingObserver extends ContentObserver {

		public SettingObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			Log.i("lbservice", "setting change selfChange = " + selfChange
					+ " start update permissions");
			// 1秒内的多次变更只处理一次
			bossHandler.removeCallbacks(updateServerFromSetting);
			// onChange runs on bossHandler because the observer was built with it, so these calls
			// and the runnable share one thread.
			bossHandler.postDelayed(updateServerFromSetting, 1000);
			super.onChange(selfChange);
		}

	}

	Runnable updateServerFromSetting = new Runnable() {

		@Override
		public void run() {
			Constant.initServerAddress(mContext);
		}
	};

	private Handler bossHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATEPERMISSIONS:
				updatePermision();
				// Removing any pending copy before rescheduling keeps at most one daily refresh
				// queued, even if UPDATEPERMISSIONS is sent again.
				removeMessages(UPDATEPERMISSIONS);
				sendEmptyMessageDelayed(UPDATEPERMISSIONS, 24 * 60 * 60 * 1000);
				break;
			case 17:
				String init = (String) msg.obj;
				break;
			case 400:
				Toast.makeText(mContext, "初始化LocalBoss失败！", Toast.LENGTH_SHORT)
						.show();
				break;
			case 500:
				Toast.makeText(mContext, "验证web服务器失败！", Toast.LENGTH_SHORT)
						.show();
				break;

			case 300:
				Toast.makeText(mContext, "获取软件列表成功", Toast.LENGTH_SHORT)
						.show();
				break;
			case GETSERVERURLSUCCESS:
				initData();
				break;
			default:
				break;
			}
		};
	};

	private FileOperateUtil myUtil = null;

	void initData() {

		if (myUtil == null) {
			myUtil = FileOperateUtil.getFileOperateUtil(this);
		}
		// Copying and the chmod to 755 run on a new thread. UPDATEPERMISSIONS is sent after the
		// catch, so the permission cycle starts even when copying fails.
		new Thread(new Runnable() {
			public void run() {
				try {
					myUtil.moveAssetsFiles2Data(true);
					CommandExecutor.changeFilesModeQuicklyForAndroid(new File(
							myUtil.getRootPath()), "755");
				} catch (Exception e) {
					Log.i("service", "move file error :" + e.getMessage());
					e.printStackTrace();
				}
				bossHandler.sendEmptyMessage(UPDATEPERMISSIONS);
			}
		}).start();
	}

	PermissionHelper missHelper;

	private void updatePermision() {
		if (missHelper == null) {
			missHelper = new PermissionHelper(LBService.this);
		}
		missHelper.getPermissions(null);
	}

	private void checkUserState() {

		// An empty stored user ID means no saved login, so the dialog asks for one; otherwise the
		// stored name and password are used, each defaulting to an empty string.
		String safetyUserID = PreferencesManager.getString(mContext,
				"LOGIN_USERID", "");

		if ("".equals(safetyUserID)) {
			// 显示登陆窗口
			new UserLoginDialog(mContext).show();
		} else {
			// 使用获取的账号登陆
			String safetyUserName = PreferencesManager.getString(mContext,
					"LOGIN_USERNAME", "");

			String safetyPWD = PreferencesManager.getString(mContext,
					"LOGIN_PWD", "");

			UserManager user = new UserManager(mContext);
			user.Login(safetyUserName, safetyPWD);

		}

	}

	private void checkNetwork() {

		String MacID = PreferencesManager.getString(mContext,
				MacManager.TVATABOSSMACPREFERENCE, "");
		// MAC detection starts only when no identifier is stored; once checkUUID has saved one,
		// this finds it and does nothing.
		if (MacID == null || "".equals(MacID)) {

			MacManager macmanager = new MacManager(mContext);
			macmanager.startWork();
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service cannot be bound; it runs only through startService.
		return null;
	}
}
