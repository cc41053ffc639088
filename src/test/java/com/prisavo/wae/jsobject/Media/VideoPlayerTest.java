/*
 * Tests Media.VideoPlayer, which shows a PrisavoVideoView tagged MOVEWITHHTML in a window placed
 * over the page and plays a playlist of parts as one timeline. play sets up a two-part list, and
 * prepared makes a MediaPlayer that Robolectric reports as ready with a given length, which the
 * tests pass to the view's own listeners. The tests cover moving between parts, error retries,
 * full screen and back, seeks and the page events they raise, volume steps and the status text.
 */
package com.prisavo.wae.jsobject.Media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.prisavo.view.PrisavoVideoView;
import com.prisavo.wae.Host;
import com.prisavo.wae.WaeWebView;
import com.prisavo.wae.jsobject.WAE.MessageManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
	/**
	 * both parts come from the local test server.
	 */
	static final String A = "http://127.0.0.1:8090/v/a.mp4", B = "http://127.0.0.1:8090/v/b.mp4";

	/**
	 * these fields are set by play and read by window and event, so every test calls play before
	 * either.
	 */
	WaeWebView view;
	int id;
	PrisavoVideoView video;
	ShadowVideoView shadow;

	/** the page plays a two-part playlist in a 640x360 window at (10,20) */
	void play() throws Exception {
		view = Host.startPage();
		id = Host.create(view, "Media.VideoPlayer");
		// here the parts are split by a real newline; the listed 12 and 30 count as seconds, as
		// the 50000 length below shows.
		Host.call(view, id, "setDataSource", "12," + A + "\n30," + B);
		Host.call(view, id, "setLocation", "640", "360", "10", "20");
		Host.call(view, id, "start");
		Host.idle(100);
		video = (PrisavoVideoView) view.activity.abs_layout.findViewWithTag("MOVEWITHHTML");
		shadow = shadowOf(video);
		Host.scripts(view);
	}

	/** the player Android prepared for url, of ms length */
	static MediaPlayer prepared(String url, int ms) throws Exception {
		// prepare only succeeds with media info registered for the data source; the info fixes the
		// reported duration at ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(ms, 0));
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(url);
		mp.prepare();
		return mp;
	}

	String window() {
		// the video sits two levels below the view whose AbsoluteLayout params place the window,
		// reported as "WxH@x,y".
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) ((View) video.getParent().getParent()).getLayoutParams();
		return lp.width + "x" + lp.height + "@" + lp.x + "," + lp.y;
	}

	String event(String type, Object... args) {
		// builds the line Host.events lists: the id, the event type and the arguments as
		// MessageManager JSON.
		return id + " " + type + " " + MessageManager.toJson(args);
	}

	@Test
	public void playsAPlaylistPartByPartInAWindowOfThePage() throws Exception {
		play();
		assertEquals(A, shadow.getVideoPath());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		assertEquals("640x360@10,20", window()); // page coordinates times the page scale (1 on a 1280 wide screen)
		MediaPlayer mp = prepared(A, 20000);
		shadow.getOnPreparedListener().onPrepared(mp);
		Host.idle(100);
		assertEquals("[" + event("Prepared", A) + "]", Host.events(view).toString());
		assertEquals("50000", Host.call(view, id, "getDuration")); // the prepared 20 s replace the listed 12 s
		shadow.getOnCompletionListener().onCompletion(mp);
		Host.idle(100);
		assertEquals(B, shadow.getVideoPath());
		assertEquals("20000", Host.call(view, id, "getCurrentPosition")); // the start of part 2: all of part 1 played
		assertEquals(id + " Completion", Host.events(view).get(0).substring(0, (id + " Completion").length()));
		shadow.getOnCompletionListener().onCompletion(mp); // the last part ends, and is prepared again
		shadow.getOnPreparedListener().onPrepared(mp);
		// the last part ending and preparing again keeps the index at 1, with no wrap to part 0.
		assertEquals("1", Host.call(view, id, "getCurrentIndex"));
	}

	@Test
	public void aDeadServerSkipsToTheNextPart() throws Exception {
		play();
		Host.call(view, id, "setOnErrorListener");
		Host.idle(100);
		// with the page listening, a dead server moves on to B and starts it.
		shadow.getOnErrorListener().onError(prepared(A, 20000), MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		Host.idle(100);
		assertEquals(B, shadow.getVideoPath());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
	}

	@Test
	public void anErrorIsRetriedTwiceThenEndsThePart() throws Exception {
		play();
		// three errors in a row on A: the first two restart A, the third stops with no path and
		// ends the part with one Completion; clearing the path and stopping before each error
		// shows only what the player itself set.
		for (int i = 0; i < 3; i++) {
			video.setVideoPath(null);
			video.stopPlayback();
			shadow.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			Host.idle(100);
			assertEquals(i < 2 ? A : null, shadow.getVideoPath());
			assertEquals(i < 2 ? ShadowVideoView.START : ShadowVideoView.STOP, shadow.getCurrentVideoState());
		}
		assertEquals("[" + event("Completion", A) + "]", Host.events(view).toString());
		// with the page's own error handling: an Error event, a toast, and the player goes
		Host.call(view, id, "setOnErrorListener");
		Host.idle(100);
		shadow.getOnErrorListener().onError(prepared(A, 20000), MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		Host.idle(100);
		// the Error event carries the URL, both codes and a fourth argument "0".
		assertEquals("[" + event("Error", A, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO, "0") + "]", Host.events(view).toString());
		assertEquals("很抱歉，播放器出现异常，请重试！", ShadowToast.getTextOfLatestToast());
		// the window's container no longer has a parent, so the player was taken out of the
		// layout.
		assertNull(video.getParent().getParent().getParent());
	}

	@Test
	public void fullScreenOkEndsThePartAndBackRestoresTheWindow() throws Exception {
		play();
		Host.call(view, id, "setFullScreen");
		// full screen is -1x-1, MATCH_PARENT in both directions, at 0,0.
		assertEquals("-1x-1@0,0", window());
		// BACK pressed and released in full screen brings back the 640x360 window at (10,20).
		view.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		view.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("640x360@10,20", window());
		Host.call(view, id, "setFullScreen");
		// DPAD_CENTER down alone, in full screen, ends part A with a Completion event.
		view.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		Host.idle(100);
		assertEquals("[" + event("Completion", A) + "]", Host.events(view).toString());
		Thread js = new Thread(new Runnable() { // the page's call comes on the bridge's thread
			public void run() {
				Host.call(view, id, "hide");
			}
		});
		js.start();
		js.join();
		Host.idle(100);
		// the hide called from the other thread takes effect after the idle: the container is
		// GONE.
		assertEquals(View.GONE, ((View) video.getParent().getParent()).getVisibility());
	}

	@Test
	public void seeksAndPlayerEvents() throws Exception {
		play();
		MediaPlayer mp = prepared(A, 20000);
		shadow.getOnPreparedListener().onPrepared(mp);
		// with the view reporting 20000 ms, a seek to 25000, past A's end, leaves the view at
		// 20000 instead of moving on to B.
		shadow.setDuration(20000);
		Host.call(view, id, "seekTo", "25000");
		Host.idle(100);
		assertEquals(20000, video.getCurrentPosition()); // within the part
		Host.call(view, id, "seekTo", "5000");
		Host.idle(100);
		Host.scripts(view);
		// the seek-complete callback reaches the page as a SeekCompletion event for A.
		shadowOf(mp).invokeSeekCompleteListener();
		// MediaPlayer has no getter for its buffering listener, so it is read by reflection.
		MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(mp, "mOnBufferingUpdateListener");
		buffering.onBufferingUpdate(mp, 40);
		buffering.onBufferingUpdate(mp, 60); // at most one a second
		Host.call(view, id, "notifyPlayingInfo", "bar", "x");
		Host.idle(100);
		// ShowPlayingInfo carries the position 5000 from the last seek and the 50000 total,
		// followed by the page's two arguments.
		String info = new JSONObject().put("CURRENT_POSITION", 5000).put("DURATION", 50000).toString();
		assertEquals("[" + event("SeekCompletion", A) + ", " + event("BufferingUpdate", A, 40) + ", "
				+ event("ShowPlayingInfo", info, "bar", "x") + "]", Host.events(view).toString());
		Host.call(view, id, "seekToWithPercentage", "60"); // of 2 parts, 60% is in the second
		Host.idle(100);
		// 60% of 50000 is 30000, past A's 20000, so B is now playing.
		assertEquals(B, shadow.getVideoPath());
		// 100% reaches the end of the list and raises a Completion for B.
		Host.call(view, id, "seekToWithPercentage", "100");
		Host.idle(100);
		assertEquals("[" + event("Completion", B) + "]", Host.events(view).toString());
	}

	@Test
	public void volumeAndStatusText() throws Exception {
		play();
		// the volume starts at 9; 99 clamps to 15, one step down gives 14, 50% gives 7 (half of
		// 15, rounded down), which mute sets to 0 and sound on restores.
		assertEquals("9", Host.call(view, id, "getVolume"));
		Host.call(view, id, "setVolume", "99");
		assertEquals("15", Host.call(view, id, "getVolume"));
		Host.call(view, id, "turnDownVolume");
		assertEquals("14", Host.call(view, id, "getVolume"));
		Host.call(view, id, "setVolumeWithPercentage", "50");
		Host.call(view, id, "setSoundOff");
		assertEquals("0", Host.call(view, id, "getVolume"));
		Host.call(view, id, "setSoundOn");
		assertEquals("7", Host.call(view, id, "getVolume"));
		// the text stays visible for the 1000 given and is hidden by the check at 1100.
		Host.call(view, id, "showPlayerStatusInfo", "缓冲中", "1000");
		TextView status = (TextView) view.activity.abs_layout.findViewWithTag("Notice_info_TV");
		assertEquals("缓冲中", status.getText().toString());
		assertEquals(View.VISIBLE, status.getVisibility());
		Host.idle(1100);
		assertEquals(View.INVISIBLE, status.getVisibility());
	}
}
