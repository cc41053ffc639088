/*
 * Tests the page's EventListener and EventTransition objects by dispatching real key and touch
 * events and checking which KeyEvent messages reach the page through Host.events. listen registers
 * key codes with a new EventListener, so each assertion sees only the events raised after it.
 * EventTransition keeps its mappings in static fields that outlive the page, so forgetMappings
 * resets them after every test; otherwise a mapping set in one test would remap keys in the next.
 */
package com.prisavo.wae.jsobject;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.prisavo.wae.Host;
import com.prisavo.wae.WaeWebView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** EventListener, and EventTransition as the page sees it through the listener */
@RunWith(RobolectricTestRunner.class)
public class EventListenerTest {

	@After
	public void forgetMappings() {
		EventTransition.keysTransition.clear();
		EventTransition.mCombinationKey = 0;
	}

	/** a remote key pressed and released on the activity */
	static void press(WaeWebView view, int keyCode) {
		// both down and up are sent, yet each expected list holds one entry per press, so a press
		// reaches the page once, not twice.
		view.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		view.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		Host.idle(100);
	}

	/** the page's EventListener for these keys; scripts so far dropped */
	public static int listen(WaeWebView view, String... keys) {
		int id = Host.create(view, "EventListener");
		for (String key : keys) {
			// codes are passed as strings; the first test shows " 22 ", with spaces, is taken as
			// key 22.
			Host.call(view, id, "add", key);
		}
		Host.scripts(view);
		return id;
	}

	@Test
	public void keysThePageAddedReachItUntilRemoved() throws Exception {
		WaeWebView view = Host.startPage();
		// DPAD_LEFT is 21 and DPAD_UP is 19; only 21 and 22 are listened for, so just one event
		// [21] arrives.
		int id = listen(view, "21", " 22 ");
		press(view, KeyEvent.KEYCODE_DPAD_LEFT);
		press(view, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(Arrays.asList(id + " KeyEvent [21]"), Host.events(view));

		// removed by value, the other key stays
		Host.call(view, id, "remove", "21");
		// after "21" is removed, LEFT brings nothing while RIGHT (22) still arrives.
		press(view, KeyEvent.KEYCODE_DPAD_LEFT);
		press(view, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(Arrays.asList(id + " KeyEvent [22]"), Host.events(view));

		// clear drops every key, so even RIGHT no longer reaches the page.
		Host.call(view, id, "clear");
		press(view, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(Collections.emptyList(), Host.events(view));
	}

	@Test
	public void transitionRemapsKeysByDefaultAndThePagesWay() throws Exception {
		WaeWebView view = Host.startPage();
		// the listener holds the codes the mappings below produce, not the raw keys pressed.
		int l = listen(view, "51", "29", "34", "40", "59");
		int t = Host.create(view, "EventTransition");
		// by the assertion below, the default mapping turns UP (19) into 51, LEFT (21) into 29 and
		// ENTER (66) into 34.
		Host.call(view, t, "openDefaultTransition");
		press(view, KeyEvent.KEYCODE_DPAD_UP);
		press(view, KeyEvent.KEYCODE_DPAD_LEFT);
		press(view, KeyEvent.KEYCODE_ENTER);
		assertEquals(Arrays.asList(l + " KeyEvent [51]", l + " KeyEvent [29]", l + " KeyEvent [34]"), Host.events(view));

		// the page maps 131 to 40; after removeKeyTransition the second press of 131 is not
		// remapped, so a single [40] arrives.
		Host.call(view, t, "addKeyTransition", "131", "40");
		press(view, 131);
		Host.call(view, t, "removeKeyTransition", "131");
		press(view, 131);
		assertEquals(Arrays.asList(l + " KeyEvent [40]"), Host.events(view));

		// a combination key is held around the mapped key
		Host.call(view, t, "setCombinationKey", "59");
		// with combination key 59 set, one UP press yields two events: 59 first, then the mapped
		// 51.
		press(view, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(Arrays.asList(l + " KeyEvent [59]", l + " KeyEvent [51]"), Host.events(view));
		Host.call(view, t, "clear");
		// after clear, UP is neither remapped nor preceded by 59, and raw 19 is not listened for,
		// so nothing arrives.
		press(view, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(Collections.emptyList(), Host.events(view));
	}

	@Test
	public void transitionTurnsATouchIntoOk() throws Exception {
		WaeWebView view = Host.startPage();
		// only 23 (DPAD_CENTER) is listened for; with setKongshuTransition a tap on the WebView
		// arrives as that key.
		int l = listen(view, "23");
		int t = Host.create(view, "EventTransition");
		Host.call(view, t, "setKongshuTransition");
		touch(view);
		assertEquals(Arrays.asList(l + " KeyEvent [23]"), Host.events(view));
		Host.call(view, t, "removeKongshuTransition");
		// the tap after removeKongshuTransition and the 600 wait raises no event.
		Host.idle(600);
		touch(view);
		assertEquals(Collections.emptyList(), Host.events(view));
	}

	/** a tap on the WebView: down, move, up (the test host's WebView measures 0x0, so not through the activity) */
	static void touch(WaeWebView view) {
		// the three events share one down and event time and move by one pixel, from (10,10) to
		// (11,10).
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 11, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 11, 10, 0));
		Host.idle(100);
	}
}
