/*
 * Drives a WaeActivity that hosts one WaeWebView over the stub page and checks how it routes
 * input. BACK closes an open video, then steps back through page history, then leaves. ENTER and
 * DEL reach page listeners as key codes 23 and 4. A repeated key counts as a double key, and the
 * volume keys set the key-sound volume. Direction keys and OK play their own samples, taps become
 * OK or are replayed to the page, and pause and resume reach the page as scripts. Each test starts
 * from open(), which clears the static key-transition map so mappings from another test cannot
 * remap the keys pressed here.
 */
package com.prisavo.wae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.prisavo.wae.app.IOccurDoubleEventListener;
import com.prisavo.wae.jsobject.EventListenerTest;
import com.prisavo.wae.jsobject.EventTransition;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WaeActivityTest {
	/**
	 * Absolute file URL of the stub page, resolved against the working directory. The other test
	 * classes reuse it, and tests add query strings to get distinct history entries.
	 */
	static final String PAGE = "file://" + new File("stubs/package/wae_supervod3/index.html").getAbsolutePath();

	/** a WaeActivity that also notes the touches it lets through to the WebView instead of handling them */
	public static class Screen extends WaeActivity {
		/**
		 * Holds copies made with MotionEvent.obtain, so the coordinates can still be read after
		 * the original event has been dispatched.
		 */
		final List<MotionEvent> passedOn = new ArrayList<MotionEvent>();

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Records only events that arrive while the activity is not handling clicks itself;
			// the flag is read before super.onTouch runs.
			if (!isHandleClickByMyself) {
				passedOn.add(MotionEvent.obtain(event));
			}
			return super.onTouch(v, event);
		}
	}

	ActivityController<Screen> controller;
	Screen activity;
	WaeWebView view;

	@Before
	public void open() {
		EventTransition.keysTransition.clear();
		controller = Robolectric.buildActivity(Screen.class).setup();
		activity = controller.get();
		LinearLayout layout = new LinearLayout(activity);
		activity.setContentView(layout);
		view = activity.startWebView(layout, PAGE);
		Host.idle(100);
	}

	/**
	 * Sends a full down/up pair straight to the activity, then idles 40 ms so that the key's
	 * effects can be asserted.
	 */
	void press(int key) {
		activity.dispatchKeyEvent(Host.keyEvent(KeyEvent.ACTION_DOWN, key));
		activity.dispatchKeyEvent(Host.keyEvent(KeyEvent.ACTION_UP, key));
		Host.idle(40);
	}

	boolean touch(int action, float x) {
		// Builds an event at the given x, with y fixed at 10 and both times at 0, and returns
		// whether the view consumed it.
		return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
	}

	@Test
	public void backClosesTheVideoThenGoesBackInHistoryAndLeavesFromTheFirstPage() {
		// With EXIT_LAST the last BACK finishes the activity, so three presses are expected: close
		// the video, go back one page, then leave.
		WaeSettings.s().backAction = WaeSettings.BackAction.EXIT_LAST;
		view.loadUrl(PAGE + "?second");
		Host.idle(100);
		activity.showView(new VideoView(activity));

		press(KeyEvent.KEYCODE_BACK);
		assertSame(view, activity.topView);
		assertEquals(PAGE + "?second", view.getUrl());
		press(KeyEvent.KEYCODE_BACK);
		assertEquals(PAGE, view.getUrl());
		assertFalse(activity.isFinishing());
		press(KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void enterReachesThePageAsOkAndDelAsBack() {
		// 23 and 4 are the DPAD_CENTER and BACK key codes, so ENTER and DEL must be translated
		// before they reach the page.
		int listener = EventListenerTest.listen(view, "23", "4");
		press(KeyEvent.KEYCODE_ENTER);
		press(KeyEvent.KEYCODE_DEL);
		assertEquals(Arrays.asList(listener + " KeyEvent [23]", listener + " KeyEvent [4]"), Host.events(view));
	}

	@Test
	public void sameKeyTwiceWithin800msIsADoubleKey() throws Exception {
		final List<Integer> doubles = new ArrayList<Integer>();
		activity.setOnDoubleKeyDown(new IOccurDoubleEventListener() {
			public void onOccurDoubleEvent(int keyCode) {
				doubles.add(keyCode);
			}
		});
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(Arrays.asList(KeyEvent.KEYCODE_DPAD_DOWN), doubles);
		press(KeyEvent.KEYCODE_DPAD_UP);
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		// Sleeping past the 800 ms window means that neither the UP then DOWN pair nor the DOWN
		// 850 ms later counts, which leaves exactly one double.
		Thread.sleep(850);
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(1, doubles.size());
	}

	@Test
	public void volumeKeysSetTheKeySoundVolume() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
		press(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(6f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * WaeApplication.SOUND_VOLUME_RATE,
				activity.application.soundVolumeOfMyShelf, 1e-6);
	}

	@Test
	public void directionKeysAndOkPlayTheirOwnSounds() {
		press(KeyEvent.KEYCODE_DPAD_LEFT);
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		// playedSounds is a private field of Robolectric's SoundPool shadow, read by reflection to
		// get the sample ids in the order they were played.
		List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(activity.application.soundPool), "playedSounds");
		// Map keys 2 and 0 give the samples this test calls navigation and OK; they can differ
		// only because SoundEngine gives each loaded sample its own id.
		Integer navigation = activity.application.soundPoolMap.get(2);
		Integer ok = activity.application.soundPoolMap.get(0);
		assertNotEquals(navigation, ok);
		assertEquals(Arrays.asList(navigation, ok), Arrays.asList(played.get(0).soundId, played.get(1).soundId));
	}

	@Test
	public void tapBecomesOkAndDoubleTapIsReplayedToThePage() throws Exception {
		activity.setHandleClickByMyself(true);
		int listener = EventListenerTest.listen(view, "23");
		assertTrue(touch(MotionEvent.ACTION_DOWN, 10));
		touch(MotionEvent.ACTION_UP, 10);
		// Waits long enough for the single tap to be turned into key 23 for the page.
		Host.idle(400);
		assertEquals(Arrays.asList(listener + " KeyEvent [23]"), Host.events(view));
		assertTrue(activity.passedOn.isEmpty());

		// The 600 ms pause keeps the earlier tap from pairing with this one.
		Thread.sleep(600);
		touch(MotionEvent.ACTION_DOWN, 20);
		touch(MotionEvent.ACTION_MOVE, 21);
		touch(MotionEvent.ACTION_UP, 21);
		// the second tap's touch-down comes within 500 ms: dropped
		touch(MotionEvent.ACTION_DOWN, 50);
		// clickEvent still holds the first tap's down at x 20, which shows that the quick second
		// down was not taken as a new click.
		assertEquals(20f, activity.clickEvent[0].getX(), 0);
		touch(MotionEvent.ACTION_MOVE, 51);
		touch(MotionEvent.ACTION_UP, 51);
		Host.idle(400);
		// A double tap sends no OK to the page; its events are passed on instead, and the last one
		// handed over is the second tap's up at x 51.
		assertEquals(Collections.emptyList(), Host.events(view));
		MotionEvent last = activity.passedOn.get(activity.passedOn.size() - 1);
		assertEquals(MotionEvent.ACTION_UP, last.getAction());
		assertEquals(51f, last.getX(), 0);

		// a double tap without a move
		Thread.sleep(600);
		// The same pattern without MOVE events, showing that the replay does not depend on a move.
		touch(MotionEvent.ACTION_DOWN, 30);
		touch(MotionEvent.ACTION_UP, 30);
		touch(MotionEvent.ACTION_DOWN, 60);
		touch(MotionEvent.ACTION_UP, 60);
		Host.idle(400);
		last = activity.passedOn.get(activity.passedOn.size() - 1);
		assertEquals(60f, last.getX(), 0);
	}

	@Test
	public void pauseAndResumeReachThePage() {
		// This first read is discarded, so that each later read holds only the script sent by that
		// lifecycle step.
		Host.scripts(view);
		controller.pause();
		assertEquals(Arrays.asList("javascript:try{wae.onPause();}catch(e){console.log(e);}"), Host.scripts(view));
		controller.resume();
		assertEquals(Arrays.asList("javascript:try{wae.onResume();}catch(e){console.log(e);}"), Host.scripts(view));
	}
}
