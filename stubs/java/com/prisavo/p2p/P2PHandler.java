package com.prisavo.p2p;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's native P2P daemon (its binary and JNI are not available here).
 * startP2P/stopP2P only keep isP2PStarted and log.
 */
public class P2PHandler {
	private static final String TAG = "P2PHandler";

	public static boolean isP2PStarted = false;

	Context mContext;

	public P2PHandler(Context context) {
		mContext = context;
	}

	public void startP2P() {
		isP2PStarted = true;
		Log.i(TAG, "startP2P (stand-in, no daemon) isP2PStarted = " + isP2PStarted);
	}

	public void stopP2P() {
		isP2PStarted = false;
		Log.i(TAG, "stopP2P (stand-in, no daemon) isP2PStarted = " + isP2PStarted);
	}
}
