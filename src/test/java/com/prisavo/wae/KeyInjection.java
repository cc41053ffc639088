package com.prisavo.wae;

import android.app.Instrumentation;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Test host: Android's input injection, which Robolectric drops: a key that the app sends through
 * Instrumentation goes down and up to the window in front, timed as Instrumentation times it
 * (Host.press).
 */
@Implements(Instrumentation.class)
public class KeyInjection extends ShadowInstrumentation {

	@Implementation
	protected void sendKeyDownUpSync(final int key) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Host.press(key);
			}
		});
	}
}
