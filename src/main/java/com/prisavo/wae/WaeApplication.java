/*
 * Sets up shared resources when the process starts: a sound pool holding two key-click samples, a
 * music-stream volume scale, the cookie sync manager, a bounded thread pool and the data cache.
 * onCreate fills the public fields audioManager, soundVolumeOfMyShelf, soundPoolMap and
 * threadPool, so other code should read them only after it has run. The static fields are shared
 * by the whole process.
 */
package com.prisavo.wae;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.prisavo.tools.DataCacher;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WaeApplication extends Application {
	public static final int SOUND_POOL_SIZE = 10;
	public static final int THREAD_POOL_SIZE = 5;
	public static final String MAIN_SP_TAG = "MAIN";
	public static final String INDEX_PAGE_IN_SP_TAG = "INDEX_PAGE";
	public static boolean MARK = true;
	public static HashMap<String, String> localDrawableMap = new HashMap<String, String>();
	public static float SOUND_VOLUME_RATE = 0.5f;
	/** sound pool manger **/
	public AudioManager audioManager = null;
	/**
	 * Plays at most SOUND_POOL_SIZE (10) streams at once on the music stream.
	 */
	public SoundPool soundPool = new SoundPool(SOUND_POOL_SIZE,
			AudioManager.STREAM_MUSIC, 5);
	/**
	 * Maps the sound keys set in onCreate to the sample ids that soundPool.load returns; playing a
	 * sound needs the sample id, not the key.
	 */
	public HashMap<Integer, Integer> soundPoolMap = new HashMap<Integer, Integer>(
			SOUND_POOL_SIZE);
	public float soundVolumeOfMyShelf = 1.0f;
	public ThreadPoolExecutor threadPool = null;

	public WaeApplication() {
	}

	@Override
	public void onCreate() {
		Log.d("wae_time",
				"Application on create start Time :"
						+ System.currentTimeMillis());
		super.onCreate();
		Log.d("wae_time",
				"Application on create start Time after supre.onCreate :"
						+ System.currentTimeMillis());
		if (null == audioManager)
			audioManager = ((AudioManager) this
					.getSystemService(Context.AUDIO_SERVICE));
		// Current over maximum music volume, scaled by SOUND_VOLUME_RATE: at 6 of 15 this gives
		// 0.4 × 0.5 = 0.2.
		soundVolumeOfMyShelf = ((float) audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ (float) audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * SOUND_VOLUME_RATE);
		// Loads the samples only once, even if onCreate runs again on the same instance.
		if (soundPoolMap.isEmpty()) {
			try {
				int navigationid = soundPool.load(
						getAssets().openFd("audio/navigation_key.ogg"), 1);
				int okid = soundPool.load(
						getAssets().openFd("audio/ok_key.ogg"), 1);
				// key 2: focus change sound, key 0: ok sound
				soundPoolMap.put(2, navigationid);
				soundPoolMap.put(0, okid);
			} catch (IOException ie) {
				Log.w("wae", "audio data isn't exist!");
				Log.w("wae", ie.getMessage());
			}
		}
		CookieSyncManager.createInstance(this);
		/** init thread pool **/
		BlockingQueue<Runnable> bqueue = new ArrayBlockingQueue<Runnable>(
				THREAD_POOL_SIZE);
		// Five core threads, up to 20 in all, idle extras stop after 3 seconds. Past five busy
		// threads, tasks wait in the 5-slot queue, and only a full queue starts more threads. With
		// 20 running and 5 queued, execute throws RejectedExecutionException under the default
		// policy.
		threadPool = new ThreadPoolExecutor(THREAD_POOL_SIZE, THREAD_POOL_SIZE
				* 4, 3, TimeUnit.SECONDS, bqueue);
		DataCacher.getDataCacher(this.getApplicationContext()).initCacheData();
		Log.d("wae_time",
				"Application on create end Time :" + System.currentTimeMillis());
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		Log.w("wae", "WaeApplication on Low memory ");
		super.onLowMemory();
	}

}
