/*
 * Exercises Media.OldVideoPlayer, which plays through a VideoView tagged MOVEWITHHTML in the
 * activity's layout. The playlist test calls that view's own listeners through ShadowVideoView and
 * checks the page events, the switch to the next item, positions across the whole list, the
 * restart after the media server dies and the index after the last item. The second test shows
 * full-screen playback starting without setLocation.
 */
package com.prisavo.wae.jsobject.Media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.prisavo.wae.Host;
import com.prisavo.wae.WaeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class OldVideoPlayerTest {

	@Test
	public void playsAPlaylistAsOneTimeline() throws Exception {
		WaeWebView view = Host.startPage();
		int id = Host.create(view, "Media.OldVideoPlayer");
		// before setDataSource there is no player, and isLooping answers "false" instead of
		// failing.
		assertEquals("false", Host.call(view, id, "isLooping")); // no player yet
		// entries are "length,url"; the Java "\\n" here is a backslash and an n, not a newline,
		// yet b.mp4 later becomes the next path, so it still separates items.
		Host.call(view, id, "setDataSource", "12,http://h/a.mp4\\n30,http://h/b.mp4");
		Host.call(view, id, "setLocation", "640", "360", "10", "20");
		Host.call(view, id, "setOnErrorListener");
		Host.call(view, id, "start");
		VideoView video = (VideoView) view.activity.abs_layout.findViewWithTag("MOVEWITHHTML");
		ShadowVideoView shadow = shadowOf(video);
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		Host.scripts(view);
		// Robolectric reports 20000 ms for a.mp4, longer than its listed 12.
		MediaPlayer mp = VideoPlayerTest.prepared("http://h/a.mp4", 20000);
		shadow.getOnPreparedListener().onPrepared(mp);
		shadow.getOnCompletionListener().onCompletion(mp);
		// the page asked for errors at setOnErrorListener, so this arrives as Error [1,-1004],
		// MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_IO.
		shadow.getOnErrorListener().onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		Host.idle(100);
		assertEquals("http://h/b.mp4", shadow.getVideoPath());
		assertEquals("[" + id + " Prepared [\"http:\\/\\/h\\/a.mp4\"], " + id + " Completion [\"http:\\/\\/h\\/a.mp4\"], " + id
				+ " Error [1,-1004]]", Host.events(view).toString());
		// position and length span the whole list
		assertEquals("20000", Host.call(view, id, "getCurrentPosition"));
		// the position is 20000 because all of a.mp4 played; the length is 50000, the prepared
		// 20000 plus b.mp4's listed 30 taken as 30000 ms.
		assertEquals("50000", Host.call(view, id, "getDuration"));
		// the media server dies: the item starts again in the same window
		shadow.getOnErrorListener().onError(mp, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		// the same VideoView instance stays in the layout and is back in START.
		assertSame(video, view.activity.abs_layout.findViewWithTag("MOVEWITHHTML"));
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		// the last item ends: the index stays on it
		shadow.getOnCompletionListener().onCompletion(mp);
		// after the last item completes the zero-based index stays 1, on b.mp4.
		assertEquals("1", Host.call(view, id, "getCurrentIndex"));
	}

	@Test
	public void playsFullScreenWithoutAWindowFirst() throws Exception {
		WaeWebView view = Host.startPage();
		int id = Host.create(view, "Media.OldVideoPlayer");
		// a single URL without a length prefix is accepted.
		Host.call(view, id, "setDataSource", "http://h/a.mp4");
		// setFullScreen takes the place of setLocation; start still adds the view and starts it.
		Host.call(view, id, "setFullScreen");
		Host.call(view, id, "start");
		VideoView video = (VideoView) view.activity.abs_layout.findViewWithTag("MOVEWITHHTML");
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}
}
