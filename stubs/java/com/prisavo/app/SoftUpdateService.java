package com.prisavo.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Stand-in for the maker's app-market update service (the market server is not available here).
 * It logs the market address and package it was asked about, reports no update and stops.
 */
public class SoftUpdateService extends Service {
	private static final String TAG = "SoftUpdateService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String marketAddr = null;
		String packageName = null;
		if (intent != null) {
			marketAddr = intent.getStringExtra("MARKET_SEARCH_ADDR");
			packageName = intent.getStringExtra("PACKAGE_NAME");
		}
		Log.i(TAG, "update check: MARKET_SEARCH_ADDR = " + marketAddr + ", PACKAGE_NAME = " + packageName);
		Log.i(TAG, "no update for " + packageName + " (stand-in market)");
		stopSelf();
		return START_NOT_STICKY;
	}
}
