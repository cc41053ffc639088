package com.prisavo.wae.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.prisavo.wae.pak.WaePackage;

/**
 * Updates the HTML package whose ZIP_CONFIG.xml address comes in the extra ZIP_CONFIG_ADDR
 * (WaeActivity.updateZipData), on its own thread, then stops.
 */
public class WaeHtmlResDownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String configUrl = intent.getStringExtra("ZIP_CONFIG_ADDR");
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean updated = new WaePackage(WaeHtmlResDownloadService.this, configUrl).update();
				Log.d("wae", "WaeHtmlResDownloadService update " + configUrl + " : " + updated);
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}
}
