package com.prisavo.wae;

import android.media.SoundPool;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Test host: plays the device's sound engine loading a sample from a file descriptor (an asset),
 * which Robolectric leaves at id 0: each loaded sample gets its own id, as on a device. Plays are
 * recorded by Robolectric's SoundPool shadow.
 */
@Implements(SoundPool.class)
public class SoundEngine extends ShadowSoundPool {
	private int samples = 0;

	@Implementation
	protected int _load(FileDescriptor fd, long offset, long length, int priority) {
		return ++samples;
	}
}
