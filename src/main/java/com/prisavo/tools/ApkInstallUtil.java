package com.prisavo.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class ApkInstallUtil {

	/**
	 * Hands the APK to the system package installer. The caller passes the application
	 * context, so the activity starts in a new task. The app targets SDK 16, where a
	 * file:// Uri may leave the app.
	 */
	public static void installApk(Context context, File apk) {
		Log.d("ApkInstallUtil", "install " + apk.getAbsolutePath());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
