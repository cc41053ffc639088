/*
 * Runs the web front end and makes sure a separate player app is installed. At creation it starts
 * a verification service, launches the P2P manager, loads a page scaled to the screen width,
 * registers a download-complete receiver and checks for the player. If the player is missing, it
 * downloads it with the system DownloadManager and stores the download ID in preferences, so a
 * later launch can resume the download or install the file. A handler polls download progress once
 * per second. If the player is already installed, a soft-update service starts after two seconds
 * instead.
 */
package com.prisavo.wae.cloud.superlive;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.talmefen.cloud.wae.golf.R;
import com.prisavo.app.SoftUpdateService;
import com.prisavo.motv_appinstaller2.ForceHandlerUtil;
import com.prisavo.tools.ApkInstallUtil;
import com.prisavo.wae.WaeActivity;
import com.prisavo.wae.WaeSettings;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint("NewApi")
public class StartActivity extends WaeActivity {
	/**
	 * Message codes sent by the network-check thread to the handler.
	 */
	public static final int SUCCESS = 1;
	public static final int FAIL = 0;
	public String mUrl = "";
	public int screenWidth;
	public int screenHeight;
	public int densityDpi;
	public float scale;
	public float fontScale;
	DownloadCompleteReceiver downloadReceiver;
	DownloadManager downloadManager;
    private final static int MAX_PROGRESS = 100;
    private ProgressDialog mDownloadProgressDialog = null;
    /**
     * The "what" code for progress polling; removing messages with this code stops the polling
     * loop.
     */
    private int MSSSEAGE_WHAT = 10;
    /**
     * Each tick reads the current percentage. At 100 it closes the dialog and stops; otherwise it
     * updates the bar and queues the next tick one second later, so polling continues until the
     * query reports an end.
     */
    private Handler mDownloadProgressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int mProgress = getDownloadTaskStatusByID(preDownloadID);
			if (mProgress >= MAX_PROGRESS) {
				mDownloadProgressDialog.dismiss();
				mDownloadProgressHandler.removeMessages(MSSSEAGE_WHAT);
			} else{
				mDownloadProgressDialog.setProgress(mProgress);
				// Message.obtain(Message) queues a copy, because the template itself cannot be
				// queued more than once.
				mDownloadProgressHandler.sendMessageDelayed(Message.obtain(PROGRESS_MESSAGE), 1000);
			}
		}
	};
    /**
     * Declared after the handler because field initializers run in textual order; if it came
     * earlier, mDownloadProgressHandler would still be null here.
     */
    private Message PROGRESS_MESSAGE = mDownloadProgressHandler.obtainMessage(MSSSEAGE_WHAT);
    private SharedPreferences sp = null;
    /**
     * Preference key holding the last enqueued player download ID; checkPlayer reads it with -1 as
     * the default.
     */
    final String DOWNLOAD_ID_TAG = "DOWNLOAD_ID";
    final String VPLAYER_PACKAGENAME = "me.abitno.vplayer.t";
    final String VPLAYER_DOWNLOAD_ADDR = "http://maker-host.example/download/vplayer.apk";
    long preDownloadID = 0;
    HttpGet httpRequest;
    HttpResponse httpResponse;
    
	/**
	 * Returns a percentage from 0 to 100. A missing row, a successful download or a failed
	 * download all return 100, which tells the poller to stop.
	 */
	public  int getDownloadTaskStatusByID(long id) {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(id);
		Cursor cursor = downloadManager.query(query);
		if (!cursor.moveToFirst()) {
			cursor.close();
			return MAX_PROGRESS; // the download is gone: nothing more to show
		}
		int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
		long curDownloadSize = cursor.getLong(cursor
				.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
		long totalSize = cursor.getLong(cursor
				.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
		cursor.close();
		if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
			return MAX_PROGRESS; // ended: the completion broadcast takes over
		}
		// The multiplication is done in long before the division, so large sizes do not overflow;
		// for example, 3,000,000 of 12,000,000 bytes gives 100 * 3,000,000 / 12,000,000 = 25. An
		// unknown or zero total gives 0.
		return totalSize > 0 ? (int) (MAX_PROGRESS * curDownloadSize / totalSize) : 0;
	}

    /**
     * Shows a non-cancelable progress dialog, enqueues the download, saves its ID and starts
     * polling after one second.
     */
    private void downloadNewPlayer() {
    	if (mDownloadProgressDialog != null) {
    		// downloaded again: the new dialog and progress replace the last ones
    		mDownloadProgressDialog.dismiss();
    		mDownloadProgressHandler.removeMessages(MSSSEAGE_WHAT);
    	}
        mDownloadProgressDialog = new ProgressDialog(this);
		mDownloadProgressDialog.setIconAttribute(android.R.attr.alertDialogIcon);
		mDownloadProgressDialog.setTitle(R.string.download_progress_dialog_title);
		mDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDownloadProgressDialog.setMax(MAX_PROGRESS);
		mDownloadProgressDialog.setCancelable(false);
		mDownloadProgressDialog.show();
    	Log.v("down", " downloadNewPlayer ");
		DownloadManager.Request down = new DownloadManager.Request(Uri.parse(VPLAYER_DOWNLOAD_ADDR));
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE|DownloadManager.Request.NETWORK_WIFI);
		down.setShowRunningNotification(false);
		down.setVisibleInDownloadsUi(false);
		String downloadCachePath = Environment.getDownloadCacheDirectory().getAbsolutePath();
		Log.v("down", "downloadCachePath: " + downloadCachePath);
		Log.v("down", "Environment.getExternalStorageDirectory(): " + Environment.getExternalStorageDirectory());
		File vplayerApkFile = new File(Environment.getExternalStorageDirectory(), "vPlayer.apk");
		Log.v("down", "path: " + vplayerApkFile.getAbsolutePath());
		if(! vplayerApkFile.exists()) {
			try {
				vplayerApkFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		down.setDestinationInExternalFilesDir(this, downloadCachePath, "vPlayer.apk");
		preDownloadID = downloadManager.enqueue(down);
		// commit writes the new ID synchronously, replacing any earlier one, so the next
		// checkPlayer or completion check finds the newest download.
		sp.edit().putLong(DOWNLOAD_ID_TAG, preDownloadID).commit();
		mDownloadProgressHandler.sendMessageDelayed(Message.obtain(PROGRESS_MESSAGE),1000);
    }
    
	/**
	 * A null path is only logged; a path whose file does not exist does nothing.
	 */
	private void installPlayer(String path) {
		if(path == null) {
			Log.v("down", "installPlayer path is null.");
			return;
		}
		File apkFile = new File(path);
		if(apkFile.exists()) {
			ApkInstallUtil.installApk(getApplicationContext(), apkFile);
		}
	}
	
	/**
	 * There are three outcomes. If the player is installed, the soft update is scheduled. If it is
	 * missing and an ID is stored, that download is inspected. If it is missing and no ID is
	 * stored, a fresh download starts.
	 */
	public void checkPlayer() {
		Log.v("down", "checkPlayer");
		boolean isVplayerInstalled = checkAPP(StartActivity.this, VPLAYER_PACKAGENAME);
		Log.v("down", "isVplayerInstalled" + isVplayerInstalled);
		if(! isVplayerInstalled) {
			long id = sp.getLong(DOWNLOAD_ID_TAG, -1);
			Log.v("down", "id: " + id);
			// Only a stored positive ID counts; the -1 default means nothing was enqueued yet.
			if(id > 0) {
				handleDownloadTask(id);
			} else {
				Toast.makeText(StartActivity.this, R.string.download_notice_str, Toast.LENGTH_LONG).show();
				downloadNewPlayer();
			}
		} else {
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startSoftUpdate(StartActivity.this);
				}
			}, 2000);
		}
	}
	
	/**
	 * If the system has no row for this ID, nothing happens. A successful download installs from
	 * its local file; a pending, running or paused one is left alone; any other status starts a
	 * new download, whose ID replaces the stored one.
	 */
	private void handleDownloadTask(long id) {
		Log.v("down", "handleDownloadTask" + id);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(id);
		Cursor c = downloadManager.query(query);
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			String path = c.getString(c
					.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
			switch (status) {
			case DownloadManager.STATUS_SUCCESSFUL:
				Log.v("down", "下载完成");
				installPlayer(path);
				break;
			case DownloadManager.STATUS_PENDING:
			case DownloadManager.STATUS_RUNNING:
			case DownloadManager.STATUS_PAUSED:
				// still downloading: its completion reaches the receiver
				break;
			default:
				Log.v("down", "下载异常，继续下载");
				Toast.makeText(this, R.string.continue_download_player_str, Toast.LENGTH_SHORT).show();
				downloadNewPlayer();
				break;
			}
		}
		c.close();
	}
	
	/**
	 * Responds to completion broadcasts. An event without a download ID offers a retry dialog;
	 * otherwise the ID is stored and handleDownloadTask decides whether to install or download
	 * again.
	 */
	class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				long downId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				Log.v("down", " download complete! id : " + downId);
				if(downId == (-1)) {
		    		 AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this)
					 .setIconAttribute(android.R.attr.alertDialogIcon)
					 .setTitle(R.string.error_download_player_str)
		 			 .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
		 				 public void onClick(DialogInterface dialog, int whichButton) {
		 		     		StartActivity.this.downloadNewPlayer();
		 				 }
		 			 })
		 			 .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
		 				 public void onClick(DialogInterface dialog, int whichButton) {
		 		     		dialog.cancel();
		 		    	 }
		 			 });
		 			 builder.create().show();
				} else {
	                // Stored before handling, so the preference matches the download just
	                // reported.
	                sp.edit().putLong(DOWNLOAD_ID_TAG, downId).commit();
					handleDownloadTask(downId);
				}
			}
		}
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences and the download manager must be set before checkPlayer and the receiver
		// run, since both read these fields.
		sp = this.getPreferences(Context.MODE_PRIVATE);
        downloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
    	Intent intent = new Intent();
    	intent.setAction("com.prisavo.localboss.VERIFY");
    	// Setting the package limits the service intent to this app.
    	intent.setPackage(getPackageName());
    	this.startService(intent);
        new P2pManager(this).checkAndStartP2p();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		hideStatusBar();
		String permissionList = WaeSettings.s().permissions.get("default");
        String permissions = values.get("PERMISSIONS_CONFIG");
		WaeSettings.s().permissions.put("file://", permissionList + permissions);
		WaeSettings.s().permissions.put("default", permissionList + permissions);
		WaeSettings.s().backAction = WaeSettings.BackAction.EXIT_LAST;
		mUrl = "tva://www.vendor-site.example/wae/release/wae_supervod3/ZIP_CONFIG.xml##index.html";
		WebView web = startWebView(R.layout.main, R.id.main,mUrl);
		DisplayMetrics dm = new DisplayMetrics();// 基于屏幕宽度进行适配，屏幕密度（ldpi,mdpi,hdpi,xhdpi）
		web.getSettings().setUseWideViewPort(false);
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// The page is laid out for a 1280 px width and scaled to fit the screen: 1920 px gives
		// 150, 1280 px gives 100, and 720 px gives 56 because integer division truncates.
		int p = ((width * 100) / 1280);
		web.setInitialScale(p);
		// Registered before checkPlayer, so a download started there can report its completion
		// here.
		downloadReceiver = new DownloadCompleteReceiver();
		registerReceiver(downloadReceiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		checkPlayer();
		// Runs on a separate thread so this work stays off the UI thread during onCreate.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ForceHandlerUtil forceHandlerUtil = new ForceHandlerUtil();
				forceHandlerUtil.handleAll(StartActivity.this);
			}
		}).start();
	}

    public void startSoftUpdate(Context mContext) {
        Intent intent = new Intent(mContext,SoftUpdateService.class); 
        String packageName = mContext.getPackageName () ;
        String downloadApkSaveDirectory = null ; 
        intent.putExtra("MARKET_SEARCH_ADDR", "http://maker-host.example:10240");
        intent.putExtra("PACKAGE_NAME", packageName) ;
        // A null save directory is passed to the service as is.
        intent.putExtra("DOWNLOAD_APK_SAVE_DIRECTORY", downloadApkSaveDirectory) ;
        intent.putExtra("FORCED_OPEN_DIALOG", true) ;
        mContext.startService (intent) ;
    }
	
	/**
	 * Counts failed network-check requests; at five, the check reports FAIL.
	 */
	public int k = 0;

	private ProgressDialog mProgressDialog = null;

	private void showdialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("检查网络中...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}
	
	/**
	 * Every two seconds a worker thread requests the check URL. A 200 response whose body is
	 * exactly "1" sends SUCCESS and ends the loop. Other responses loop again without counting.
	 * Each exception increments k, and the fifth one sends FAIL and ends the loop.
	 */
	public void checkInter() {
			Toast.makeText(this, "开始检查网络", Toast.LENGTH_LONG).show();
			mark = true;
			new Thread(new Runnable() {
				public void run() {
					while (mark) {
						try {
							Thread.sleep(2000);
							String uriAPI = "http://xm.vendor-site.example/return.php";
							httpRequest = new HttpGet(uriAPI);
							httpResponse = new DefaultHttpClient()
									.execute(httpRequest);
							if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								String strResult = EntityUtils
										.toString(httpResponse.getEntity());
								if (strResult.equals("1")) {
									mark = false;
									handler.sendEmptyMessage(SUCCESS);
									Log.d("TAG", "strResult>>>>>>>>>>>>>>>>>>>>>>>"
											+ strResult);
								}
							}
						} catch (Exception e) {
							k++;
							Log.d("TAG", "KKK>>>>>>>>>>>>>>>>>>>>>>>" + k);
							if (k == 5) {
								mark = false;
								handler.sendEmptyMessage(FAIL);
							}
							e.printStackTrace();
						}
					}
				}
			}).start();
	}

	public boolean mark = false;
	/**
	 * Both branches dismiss mProgressDialog, so showdialog must run before checkInter. SUCCESS
	 * reloads the page with the same width scaling as onCreate; FAIL opens the system settings and
	 * closes this activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				Toast.makeText(StartActivity.this, "连接网络成功", Toast.LENGTH_LONG).show();
				mProgressDialog.dismiss();
				WebView web = startWebView(R.layout.main, R.id.main,mUrl);
				DisplayMetrics dm = new DisplayMetrics();// 基于屏幕宽度进行适配，屏幕密度（ldpi,mdpi,hdpi,xhdpi）
				web.getSettings().setUseWideViewPort(false);
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				int p = ((width * 100) / 1280);
				web.setInitialScale(p);
				break;
			case FAIL:
				Toast.makeText(StartActivity.this, "网络连接失败请设置网络", Toast.LENGTH_LONG).show();
				mProgressDialog.dismiss();
				Intent intent = new Intent(
						android.provider.Settings.ACTION_SETTINGS);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Stores the current display metrics in the public fields.
	 */
	public void get() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels; // 屏幕宽（像素，如：480px）
		screenHeight = dm.heightPixels; // 屏幕高（像素，如：800px）
		densityDpi = dm.densityDpi; // 屏幕密度（120/160/240/320，120以下的基本不用考虑了）
		scale = dm.density; // 屏幕密度（0.75/1.0/1.5）
		fontScale = dm.scaledDensity; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
	}

	public void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Confirming exits by killing this app's own process.
						android.os.Process.killProcess(android.os.Process
								.myPid());
						StartActivity.this.finish();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Returns false for a null or empty name. Otherwise it returns true when the package manager
	 * knows the package; GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled but
	 * whose data was kept.
	 */
	public static boolean checkAPP(Context context, String pkgName) {
		boolean flag = false;
		if (pkgName != null && !"".equals(pkgName)) {
			try {
				context.getPackageManager()
						.getApplicationInfo(pkgName,
								PackageManager.GET_UNINSTALLED_PACKAGES);
				flag = true;
			} catch (PackageManager.NameNotFoundException e) {
				flag = false;
			}
		}
		return flag;
	}

    void hideStatusBar() {
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The exit dialog is shown, and the key event is still passed on to the superclass
    	// afterwards.
    	if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
    		dialog();
    	} 
    	
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
	protected void onDestroy() {
    	WaeSettings.s().resReleaseAction = WaeSettings.ResReleaseAction.CLEARALL;
    	// Removing pending ticks stops the poller from touching the dialog after the activity is
    	// gone; the receiver registered in onCreate is released here.
    	mDownloadProgressHandler.removeMessages(MSSSEAGE_WHAT);
    	if(downloadReceiver != null) {
     		unregisterReceiver(downloadReceiver);
    	}
		super.onDestroy();
	}
}
