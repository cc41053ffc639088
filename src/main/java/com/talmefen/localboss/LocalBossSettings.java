/*
 * Preference screen that shows device authorization info and forwards setting changes. onCreate
 * loads the layout and preferences, wires listeners in init, and reconciles the device ID between
 * a content provider and the private "bossSP" file. It then stores the app version in
 * Constant.SoftVersion and starts the verify service. Changes to the license code and the verify
 * interval are sent as broadcasts, not handled here. The showInfo dialog reads from bossSP and
 * PreferencesManager. init must run before startService, because startService writes to the button
 * that init looks up.
 */
package com.talmefen.localboss;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.talmefen.localboss.utils.Constant;
import com.talmefen.localboss.utils.DeviceIDUtil;
import com.talmefen.localboss.utils.InitDataUtil;
import com.talmefen.localboss.utils.PreferencesManager;
import com.prisavo.localboss.R;
import com.prisavo.tools.IOperaterResultNotice;
import com.prisavo.tools.data.DeviceInfoContentProviderUtil;
import com.prisavo.tools.file.FileOperateUtil;

/**
 * 证书显示以及重置证书Activity
 */
public class LocalBossSettings extends PreferenceActivity implements
		Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener, View.OnClickListener {

	private FileOperateUtil myUtil = null;
	private SharedPreferences sp;
	/**
	 * Placeholder until a showInfo click reloads it from PreferencesManager.
	 */
	private String constantDeviceID = " ";
	private String userID, userData;
	private String permission;
	private Intent localBossIntent;
	/**
	 * A private preferences file separate from the default one held in sp; it holds userID and the
	 * other values read by getInfofromSP.
	 */
	public SharedPreferences getBossSP() {
		return getSharedPreferences("bossSP", MODE_PRIVATE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.localbosssettings);
		addPreferencesFromResource(R.xml.localboss);
		// Assigned before init because init reads stored values from it.
		sp = getSP();
		init();
		getDeviceID();
		initVersion();
		
		// Called after init; bt_start_service is still null before then.
		startService();
	}

	/**
	 * Stores this package's versionName in the shared Constant.SoftVersion, which the showInfo
	 * dialog prints.
	 */
	void initVersion(){
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(this.getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		//获取软件的版本信息，以用户使用
		Constant.SoftVersion = packInfo.versionName;
	}
	private DeviceIDUtil deviceUtile;
	private EditTextPreference inputlicense;
	private EditTextPreference verifylicense;
	private Preference showInfo;
	private String allapp;

	private void init() {
		showInfo = findPreference("showInfo");
		showInfo.setOnPreferenceClickListener(this);
		// The cast requires the localbosssettings layout to contain bt_start_service as a Button.
		bt_start_service = (Button)findViewById(R.id.bt_start_service);
		bt_start_service.setOnClickListener(this);
		inputlicense = (EditTextPreference) findPreference("inputlicense");
		inputlicense.setOnPreferenceChangeListener(this);
		sp.getString("inputlicense", "0000000000000000");
		verifylicense = (EditTextPreference) findPreference("verifylicense");
		verifylicense.setOnPreferenceChangeListener(this);
		verifylicense.setDefaultValue("24");
		// Stored value, or "24" if none, becomes the summary, so the screen shows the current
		// interval.
		String verifyTime = sp.getString("verifylicense", "24");
		verifylicense.setSummary(verifyTime);
		
		deviceUtile = new DeviceIDUtil(this);
	}

	/**
	 * 同步db与sp中的设备ID：
	 * 				if db有sp没有，db-->sp
	 * 				if db没有sp有，sp-->db
	 * 				if db和sp都没有，初始化数据
	 */
	private void getDeviceID() {
		// An ID counts as blank when it is null or a single space " ". If the db has one and sp is
		// blank, the db value is copied into sp. If sp has one and the db is blank, the sp value
		// is written to the db. If both are blank, InitDataUtil creates data. If both are set,
		// nothing happens, even if they differ.
		String dbmac = DeviceInfoContentProviderUtil.getDeviceInfoContentProviderUtil(this).getString("TALMEFEN_DEVICE_ID_NAME");
		String spmac = getBossSP().getString("userID", null);
		if(dbmac == null || " ".equals(dbmac)
				|| spmac == null || " ".equals(spmac)){
			if (dbmac != null && !" ".equals(dbmac)
				&& (spmac == null || " ".equals(spmac))) {
				// commit() writes synchronously, so later reads of "userID" in this activity see
				// the copied value.
				getBossSP().edit().putString("userID",dbmac).commit();
				System.out.println("db-->sp");	
			} else if (spmac != null && !" ".equals(spmac)
					&& (dbmac == null || " ".equals(dbmac))) {
				//db无值，取sp中的值，进行存储。
				System.out.println("sp-->db");
				DeviceInfoContentProviderUtil.getDeviceInfoContentProviderUtil(this).setDeviceID(spmac);
			} else if ((dbmac == null || " ".equals(dbmac)) && (spmac == null || " ".equals(spmac))) {
				// The result callbacks are empty, so success or failure of initialisation is not
				// acted on here.
				InitDataUtil.initData(this, new IOperaterResultNotice() {
					@Override
					public void onOperaterSuccess() {
					}

					@Override
					public void onOperaterFinish() {
					}

					@Override
					public void onOperaterFailure() {
					}
				});
				InitDataUtil.initData(this, new IOperaterResultNotice() {
					@Override
					public void onOperaterSuccess() {
					}

					@Override
					public void onOperaterFinish() {
					}

					@Override
					public void onOperaterFailure() {
					}
				});
			}
		}
		
		
	}

	private String[] mItems;
	private Button bt_start_service;

	private SharedPreferences getSP() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		// Only "showInfo" opens the dialog; the "seelog" and "getPermission" branches do nothing.
		if (preference.getKey().equals("showInfo")) {
			constantDeviceID = PreferencesManager.getString(this,
					"TVATABOSSMACPREFERENCE", "");
			getInfofromSP();
				// Item order in the dialog: device ID, permission list, software version.
				mItems = new String[] {
						"活动设备ID:" + constantDeviceID,
						"权限列表：" + permission,
						"软件版本:" + Constant.SoftVersion
						};
			showDialog();
		} else if (preference.getKey().equals("seelog")) {
		} else if (preference.getKey().equals(
				"getPermission")) {
		}

		// Returning false leaves the click to the preference's default handling.
		return false;
	}

	private void showDialog() {
		System.out.println("showDialoguserID" + userID + "permission" + permission + "isInitial" + isInitial);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("授权信息");
		// The item listener is empty, so tapping a row only dismisses the dialog.
		builder.setItems(mItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	private boolean isInitial;
	
	private void getInfofromSP() {
		SharedPreferences bossSP = getBossSP();
		userID = bossSP.getString("userID", "");
		userData = bossSP.getString("userData", "");
		permission = PreferencesManager.getString(this,
				"COLUMN_PERMISSIONS", "");
		isInitial = bossSP.getBoolean("isInitial", false);
		allapp = bossSP.getString("allapp", "");
		// A stored literal "null" is shown as an empty permission list.
		permission = "null".equals(permission) ? "" : permission;
		Log.i("LocalBoss", "lb settings userID-->" + userID);
		Log.i("LocalBoss", "lb settings permissions-->" + permission);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.bt_start_service){
			startService();
		}
	}
	void startService(){
		Intent intent = new Intent();
		// setPackage limits the intent to this app, so the action resolves only to its own
		// service, as Android requires for service intents.
		intent.setAction(
				"com.prisavo.localboss.VERIFY");
		intent.setPackage(getPackageName());
		startService(intent);
		bt_start_service.setText("服务已开启");
		Toast.makeText(this, "正在开启服务", Toast.LENGTH_LONG).show();
		
	}
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference.getKey().equals("inputlicense")) {
			// The new code becomes the summary and is broadcast under "resetLicenseCode" with the
			// extra "licenseCode".
			inputlicense.setSummary((String) newValue);
			String inputLicenseCode = (String) newValue;
			Intent resetLicenseCode = new Intent();
			resetLicenseCode.setAction("resetLicenseCode");
			resetLicenseCode.putExtra("licenseCode", inputLicenseCode);
			sendBroadcast(resetLicenseCode);
		}else if(preference.getKey().equals("verifylicense")){
			String time = (String) newValue;
			verifylicense.setSummary(time);
			// Input such as "24" is sent as the int 24 in the "time" extra of a "SETTIME"
			// broadcast. Non-numeric text throws NumberFormatException.
			int time1 = Integer.parseInt(time);
			Intent setTime = new Intent();
			setTime.setAction("SETTIME");
			setTime.putExtra("time", time1);
			sendBroadcast(setTime);
		}
		// Returning true lets the preference store newValue, so the next init shows it as the
		// summary.
		return true;
	}
}
