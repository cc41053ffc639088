package com.prisavo.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.VideoView;

import java.util.ArrayList;

/**
 * VideoView with looping, several buffering listeners, and callbacks for a touch and for the
 * BACK/ESC key (VideoPlayer uses them to leave full screen).
 * The MediaPlayer is taken from onPrepared: a wrapping OnPreparedListener keeps it, applies
 * the looping flag and the buffering listeners to it, then calls the user's listener.
 */
public class PrisavoVideoView extends VideoView {

	/** Called when the view is touched. */
	public interface setOnTouch {
		void onTouch();
	}

	/** Called when BACK or ESC is pressed on the view. */
	public interface IOnkeyDown {
		void onkeyDown(int keyCode, KeyEvent event);
	}

	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private MediaPlayer mediaPlayer = null;
	private MediaPlayer.OnPreparedListener userPreparedListener = null;
	private final ArrayList<MediaPlayer.OnBufferingUpdateListener> bufferingListeners = new ArrayList<MediaPlayer.OnBufferingUpdateListener>();
	private volatile boolean looping = false;
	private int bufferPercentage = 0;
	private setOnTouch onTouch = null;
	private IOnkeyDown onkeyDown = null;

	private final MediaPlayer.OnBufferingUpdateListener bufferingDispatcher = new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			bufferPercentage = percent;
			ArrayList<MediaPlayer.OnBufferingUpdateListener> listeners;
			synchronized (bufferingListeners) {
				listeners = new ArrayList<MediaPlayer.OnBufferingUpdateListener>(bufferingListeners);
			}
			for (MediaPlayer.OnBufferingUpdateListener l : listeners) {
				l.onBufferingUpdate(mp, percent);
			}
		}
	};

	private final MediaPlayer.OnPreparedListener preparedWrapper = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			mediaPlayer = mp;
			bufferPercentage = 0;
			mp.setLooping(looping);
			mp.setOnBufferingUpdateListener(bufferingDispatcher);
			if (userPreparedListener != null) {
				userPreparedListener.onPrepared(mp);
			}
		}
	};

	public PrisavoVideoView(Context context) {
		super(context);
		super.setOnPreparedListener(preparedWrapper);
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		userPreparedListener = l;
	}

	/**
	 * VideoPlayer sets the path from its player thread; VideoView lays itself out when the path
	 * changes, which only the UI thread may do, so the call moves there.
	 */
	@Override
	public void setVideoPath(final String path) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.setVideoPath(path);
		} else {
			uiHandler.post(new Runnable() {
				public void run() {
					PrisavoVideoView.super.setVideoPath(path);
				}
			});
		}
	}

	public boolean isLooping() {
		return looping;
	}

	/** Takes effect at once on a prepared player and on every player prepared later. */
	public void setLooping(boolean looping) {
		this.looping = looping;
		MediaPlayer mp = mediaPlayer;
		if (mp != null) {
			mp.setLooping(looping);
		}
	}

	public void addOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		synchronized (bufferingListeners) {
			if (!bufferingListeners.contains(l)) {
				bufferingListeners.add(l);
			}
		}
	}

	/** VideoView's own buffering listener is replaced by ours, so the percentage is kept here. */
	@Override
	public int getBufferPercentage() {
		return bufferPercentage;
	}

	public void setOnTouchlis(setOnTouch l) {
		onTouch = l;
	}

	public void setOnkeyDown(IOnkeyDown l) {
		onkeyDown = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && onTouch != null) {
			onTouch.onTouch();
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) && onkeyDown != null) {
			onkeyDown.onkeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
}
