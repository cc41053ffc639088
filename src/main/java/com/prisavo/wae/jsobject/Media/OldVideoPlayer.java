/*
 * Wraps an Android VideoView as a script-facing player that plays a playlist of one or more video
 * paths in sequence and reports Prepared, SeekCompletion, Completion, Error and ShowPlayingInfo
 * events through MessageManager. setDataSource parses the source string into VideoAttr entries,
 * and a prepared entry's duration replaces its parsed time when the player reports a nonzero
 * duration. The summed time of earlier entries (mPlayedTime) is added to the view's own position,
 * so position and duration span the whole list. View work is posted with runOnUiThread, and the
 * VideoView, its container and the notice TextView are created lazily and dropped by stop().
 * Volume calls act on the device music stream, and looping goes through reflection on VideoView's
 * private mMediaPlayer field.
 */
package com.prisavo.wae.jsobject.Media;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.prisavo.tools.ui.WidgetBackgroundUtil;
import com.prisavo.wae.WaeAbstractJsObject;
import com.prisavo.wae.jsobject.WAE.MessageManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OldVideoPlayer extends WaeAbstractJsObject implements IPlayer {

	private static final String TAG = "VideoPlayer";
	private Thread mJsThread = null;

	@Override
	protected void init() {
		this.mJsThread = view.jsObjectHelper.jsThread;
	}

	private VideoView videoView = null;
	// 当前播放的序号
	private volatile int mIndex = 0;
	/**
	 * Milliseconds played in entries before mIndex, set by measumePlayedTime and reset to 0 by
	 * setDataSource; getCurrentPosition adds it to the view's position.
	 */
	private volatile int mPlayedTime = 0;
	/**
	 * Path last passed to setDataSourceInner; it is the payload of the Prepared, SeekCompletion
	 * and Completion events.
	 */
	private String curPlayingUrl = "";

	private OnCompletionListener onCompletionListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			System.out.println("onCompletion");
			// Taken before advancing because setDataSourceInner overwrites curPlayingUrl, so
			// Completion names the finished item rather than the next one.
			String completedUrl = curPlayingUrl;
			// Advances to the next item only while items remain; after the last one the index stays
			// on it. The offset must be recomputed before the new source so positions stay continuous.
			if (urls.size() > 1 && mIndex + 1 < urls.size()) {
				mIndex++;
				measumePlayedTime();
				setDataSourceInner(urls.get(mIndex).path);
				start();
			}
			MessageManager.sendMessage(OldVideoPlayer.this.view, objectId,
					"Completion", completedUrl);
		}
	};

	private OnPreparedListener onPreparedListener = new OnPreparedListener() {

		public void onPrepared(MediaPlayer mp) {
			// Attached to the MediaPlayer passed in, so each prepare hooks seek events on the
			// player now in use.
			mp.setOnSeekCompleteListener(onSeekCompleteListener);
			if (urls != null) {
				System.out.println("update " + mIndex + "'s time"); 
				int duration = mp.getDuration();
				// A zero duration keeps the parsed playlist time; for an entry "12.5,path" the
				// stored 12500 survives if the player reports 0.
				if (duration != 0) {
					urls.get(mIndex).time = mp.getDuration();
				}
			}
			MessageManager.sendMessage(OldVideoPlayer.this.view, objectId,
					"Prepared", curPlayingUrl);
		}
	};

	private OnSeekCompleteListener onSeekCompleteListener = new OnSeekCompleteListener() {

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			MessageManager.sendMessage(OldVideoPlayer.this.view, objectId,
					"SeekCompletion", curPlayingUrl);
		}
	};

	/**
	 * Geometry of the last requested window; setFullScreen reads it to build the restore action
	 * and measumeVideoView changes it in place.
	 */
	private LayoutParams abLayoutParams = null;
	private ViewGroup videoLayout = null;
	private TextView infoNotice_TV = null;

	/**
	 * Kept as one instance so showPlayerStatusInfo can cancel a pending hide with removeCallbacks
	 * before posting a new one.
	 */
	private Runnable mHidePlayerStatusInfoRunnable = new Runnable() {
		@Override
		public void run() {
			getNoticeInfoTextView().setVisibility(View.INVISIBLE);
		}
	};

	private int mPosition = 0;
	@SuppressWarnings("unused")
	private int mDuration = 0;

	// 按视频实际尺寸在布局区域内居中
	private void measumeVideoView() {
		int trueWidth = getVideoView().getWidth();
		int trueHeight = getVideoView().getHeight();
		// For a 800-wide box and a 640-wide view, x moves right by 80. The params are changed in
		// place, so each call adds the offset again.
		abLayoutParams.x += (abLayoutParams.width - trueWidth) / 2;
		abLayoutParams.y += (abLayoutParams.height - trueHeight) / 2;
		getVideoView().setLayoutParams(abLayoutParams);
	}

	public void getSize() {
		System.out.println(abLayoutParams.width + "---------- "
				+ abLayoutParams.height);
		System.out.println("" + getVideoView().getWidth()
				+ getVideoView().getHeight());
		measumeVideoView();
	}

	/**
	 * Creates the view on the calling thread but registers listeners through a UI-thread post, so
	 * off the UI thread the listeners are set only once that post runs.
	 */
	private VideoView getVideoView() {
		System.out.println("getVideoView");
		if (videoView == null) {
			videoView = new VideoView(view.activity);
			view.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					videoView.setOnPreparedListener(onPreparedListener);
					videoView.setOnCompletionListener(onCompletionListener);

					videoView.setTag("MOVEWITHHTML");
				}
			});
		}
		System.out.println("" + videoView);
		return videoView;
	}

	public void start() {
		view.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getVideoView().start();
			}
		});
	}

	/**
	 * Reuses the existing container by moving it to the new params; otherwise builds
	 * AbsoluteLayout, then a black centering RelativeLayout, then the VideoView, and places the
	 * notice text.
	 */
	private ViewGroup getVideoViewLayout(int width, int height, int x, int y) {
		abLayoutParams = new LayoutParams(width, height, x, y);
		if (videoLayout != null) {
			view.addAtouchView(videoLayout, abLayoutParams);
			videoLayout.setLayoutParams(abLayoutParams);
			return videoLayout;
		}
		View cur_view = getVideoView();
		AbsoluteLayout absoluteLayout = new AbsoluteLayout(view.activity);
		view.addAtouchView(absoluteLayout, abLayoutParams);
		absoluteLayout.setLayoutParams(abLayoutParams);
		RelativeLayout relativeLayout = new RelativeLayout(view.activity);
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		relativeLayout.setGravity(Gravity.CENTER);
		relativeLayout.setBackgroundColor(Color.BLACK);
		// A VideoView that already has a parent is not added again, so it stays in its current
		// container.
		if (cur_view.getParent() == null) {
			relativeLayout.addView(cur_view);
			absoluteLayout.addView(relativeLayout);
			videoLayout = absoluteLayout;
		}
		TextView cur_noticeTextView = getNoticeInfoTextView();
		cur_noticeTextView.setVisibility(View.INVISIBLE);
		// With a positive size the notice sits at 10% of width and 80% of height; for 1280x720
		// that is (128, 576). Full screen passes MATCH_PARENT (-1) and takes the else branch,
		// pinning it bottom-left with 50 left and 100 bottom margins.
		if (width > 0 && height > 0) {
			cur_noticeTextView.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					(int) (width * 0.1), (int) (height * 0.8)));
			if (cur_noticeTextView.getParent() == null) {
				absoluteLayout.addView(cur_noticeTextView);
			}
		} else {
			ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			mp.setMargins(50, 0, 0, 100);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					mp);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			cur_noticeTextView.setLayoutParams(lp);
			if (cur_noticeTextView.getParent() == null) {
				relativeLayout.addView(cur_noticeTextView);
			}
		}
		videoLayout = absoluteLayout;
		videoLayout.setFocusable(false);
		videoLayout.setFocusableInTouchMode(false);
		return videoLayout;
	}

	/**
	 * Built once and reused until stop() clears it; text is single-line, bold, size 32, on a
	 * rounded light background.
	 */
	private TextView getNoticeInfoTextView() {
		if (infoNotice_TV == null) {
			System.out.println("++getNoticeInfoTextView init");
			infoNotice_TV = new TextView(view.activity);
			infoNotice_TV.setTag("Notice_info_TV");
			Drawable drawable = WidgetBackgroundUtil.getRadiusBackground(10,
					10, 0xffebebe4);
			infoNotice_TV.setBackgroundDrawable(drawable);
			infoNotice_TV.setTextSize(32);
			infoNotice_TV.setSingleLine(true);
			infoNotice_TV.setClickable(false);
			infoNotice_TV.setTypeface(Typeface.DEFAULT_BOLD);
			System.out.println("++infoNotice_TV" + infoNotice_TV);
		}
		return infoNotice_TV;
	}

	/**
	 * 显示播放机状态信息在播放窗口 ： 设计为一个异步方法
	 * 
	 * @param info
	 *            字符串 , 即播放机状态
	 * @param msec
	 *            制定显示状态的 时间长度 当msec<=0 时 无限时长
	 */
	public void showPlayerStatusInfo(final String info, final int msec) {
		// Cancels a pending hide first: after show("A", 3000) and then show("B", 0) two seconds
		// later, B would otherwise vanish one second in.
		view.activity.uiHandler
				.removeCallbacks(mHidePlayerStatusInfoRunnable);
		System.out.println("++infoNotice_TV" + getNoticeInfoTextView());
		view.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				System.out.println("++showPlayerStatusInfo " + info + " " + msec);
				getNoticeInfoTextView().setVisibility(View.VISIBLE);
				getNoticeInfoTextView().setText(info);
			}
		});

		if (msec > 0) {
			view.activity.uiHandler.postDelayed(
					mHidePlayerStatusInfoRunnable, msec);
		}
	}

	/**
	 * 隐藏播放机状态窗口
	 */
	public void hidePlayerStatusInfo() {
		view.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getNoticeInfoTextView().setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Returns the current container without building one; it is null before setLocation and after
	 * stop.
	 */
	private ViewGroup getVideoViewLayout() {
		return videoLayout;
	}

	/**
	 * Places or moves the player window at the given size and position, adding it to abs_layout
	 * only when it has no parent yet, then gives focus back to the hosting view.
	 */
	public void setLocation(final int width, final int height, final int x,
			final int y) {
		Log.d("wae", "width:height:x:y" + width + ":" + height + ":" + x + ":"
				+ y);
		view.activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				View cur_view = getVideoViewLayout(width, height, x, y);
				if (cur_view.getParent() == null) {
					view.activity.abs_layout.addView(cur_view);
				}
				view.requestFocus();
			}
		});
	}

	/**
	 * Expands the window to fill its parent. When a window was placed before, a BACK handler is
	 * registered to restore it.
	 */
	public void setFullScreen() {
		view.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (abLayoutParams != null) {
					final int width = abLayoutParams.width;
					final int height = abLayoutParams.height;
					final int x = abLayoutParams.x;
					final int y = abLayoutParams.y;
					// Captures the geometry from before full screen, if a window was placed, divided
					// by the view scale. BACK then rebuilds the window at its old place through
					// keyEventGetterPool.
					Message message = Message.obtain(null, new Runnable() {

						@Override
						public void run() {
							View cur_view = getVideoViewLayout(
									(int) (width / view.getScale()),
									(int) (height / view.getScale()),
									(int) (x / view.getScale()),
									(int) (y / view.getScale()));
							cur_view.invalidate();
						}
					});
					view.activity.keyEventGetterPool
							.put(KeyEvent.KEYCODE_BACK, message);
				}
				// MATCH_PARENT for width and height makes the notice text use its bottom-left
				// layout.
				View cur_view = getVideoViewLayout(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT, 0, 0);
				if (cur_view.getParent() == null) {
					view.activity.abs_layout.addView(cur_view);
				}
			}
		});
	}

	/**
	 * Showing also starts playback and hiding pauses it; GONE removes the view from layout. The
	 * local name view hides the outer field inside this runnable.
	 */
	public void setVisible(final boolean visible) {
		view.activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final VideoView view = getVideoView();
				if (visible) {
					view.start();
					view.setVisibility(View.VISIBLE);
				} else {
					view.pause();
					view.setVisibility(View.GONE);
				}
				view.invalidate();
			}
		});
	}

	/**
	 * Resets the index and offset and replaces the playlist, then loads only the first entry's
	 * path; playback needs a separate start(). If parsing yields nothing, no path is loaded but
	 * urls is still replaced.
	 */
	public void setDataSource(final String url) {

		this.mIndex = 0;
		this.mPlayedTime = 0;
		Log.d("wae", "In VideoPlayer ,the datasource is :" + url);
		String finalUrl = getTrueUrl(url);
		if (finalUrl != null) {
			setDataSourceInner(finalUrl);
		}
	}

	private void setDataSourceInner(final String url) {

		System.out.println("In VideoPlayer ,the will play datasource is :"
				+ this);
		Log.d("wae", "In VideoPlayer ,the will play datasource is :" + url);
		// Set before the UI post so events that follow report the new path.
		curPlayingUrl = url;
		view.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getVideoView().setVideoPath(url);
			}
		});
	}

	/**
	 * Removes the window and drops the view, container and notice text, so the next call builds a
	 * fresh VideoView; a listener from setOnErrorListener does not carry over and setLocation is
	 * needed to show it again.
	 */
	public void stop() {
		view.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getVideoView().stopPlayback();
				view.activity.abs_layout.removeView(getVideoViewLayout());
				videoView = null;
				videoLayout = null;
				infoNotice_TV = null;
			}
		});
	}

	public void pause() {
		view.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getVideoView().pause();
			}
		});
	}

	public void resume() {
		start();
	}

	@Override
	public void prepare() {
		Log.w(TAG, "prepare is unimplemented ");
	}

	@Override
	public void prepareAsync() {
		Log.w(TAG, "prepareAsync is unimplemented ");
	}

	@Override
	public boolean isPlaying() {
		return getVideoView().isPlaying();
	}

	@Override
	public boolean canPause() {
		return getVideoView().canPause();
	}

	@Override
	public boolean canSeekBackward() {
		return getVideoView().canSeekBackward();
	}

	@Override
	public boolean canSeekForward() {
		return getVideoView().canSeekForward();
	}

	@Override
	public int getCurrentPosition() {

		// With entries of 60000 and 90000 ms, mIndex 1 and the view at 5000, this returns 65000.
		mPosition = mPlayedTime + getVideoView().getCurrentPosition();
		System.out.println("getCurrentPosition:" + mPosition);
		return mPosition;
	}

	public void notifyPlayingInfo(final String identification,
			final String argu1) {
		// Posted at the front of the UI queue so the report runs before other pending UI work;
		// identification and argu1 are echoed back with the JSON of position and duration.
		view.activity.uiHandler.postAtFrontOfQueue(new Runnable() {

			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("CURRENT_POSITION", getCurrentPosition());
					jsonObject.put("DURATION", getDuration());
					MessageManager.sendMessage(OldVideoPlayer.this.view,
							objectId, "ShowPlayingInfo",
							jsonObject.toString(), identification, argu1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Sums the stored times of entries before mIndex; entries still at time 0, such as appended
	 * ones not yet prepared, add nothing.
	 */
	private void measumePlayedTime() {
		System.out.println("measumePlayedTime index :" + mIndex);
		int palyedTime = 0;
		for (int i = 0; i < mIndex; i++) {
			palyedTime += urls.get(i).time;
		}
		mPlayedTime = palyedTime;
	}

	@Override
	public int getDuration() {
		// One entry uses the view's own duration; several entries sum stored times, so
		// "60,a\n90,b" gives 150000 until prepares replace those values.
		int duration = 0;
		if (urls.size() == 1) {
			System.out
					.println("VideoPlayer getDuration :" + getVideoView().getDuration());
			duration = getVideoView().getDuration();
		} else {
			for (VideoAttr iterable_element : urls) {
				duration += iterable_element.time;
			}
		}
		return duration;
	}

	@Override
	public int getCurrentIndex() {
		return mIndex;
	}

	@Override
	public int getTotalParts() {
		return urls.size();
	}

	/**
	 * Reads looping from VideoView's internal MediaPlayer. Any reflection failure, or no player yet,
	 * yields false.
	 */
	@Override
	public boolean isLooping() {
		try {
			Method isLoopingMethod = MediaPlayer.class
					.getMethod("isLooping");
			VideoView videoView = getVideoView();
			Field field = getPrivateMediaPlayerField();
			Object mediaPlayer = field == null ? null : field.get(videoView);
			if (mediaPlayer == null) {
				return false;
			}
			return (Boolean) isLoopingMethod.invoke(mediaPlayer);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return false;
	}

	@SuppressWarnings("rawtypes")
	private Field mPrivateMediaPlayer = null;

	/**
	 * Caches the field after the first successful lookup; a missing field is logged and yields
	 * null.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Field getPrivateMediaPlayerField() {
		try {
			if (mPrivateMediaPlayer == null) {
				Class cls = VideoView.class;
				mPrivateMediaPlayer = cls.getDeclaredField("mMediaPlayer");
				mPrivateMediaPlayer.setAccessible(true);
			}
			return mPrivateMediaPlayer;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public int getBufferPercentage() {
		Log.w(TAG, "setOnPreparedListener is unimplemented ");
		return 0;
	}

	@Override
	public void exec(String... params) {
		Log.e("wae", "function VideoPlayer.exec isn't implemented  ");
	}

	@Override
	public int getVolume() {
		return view.activity.application.audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void setLooping(boolean looping) {
		try {
			// Failures of the reflective call are logged and otherwise ignored, leaving looping
			// unchanged.
			Method setLoopingMethod = MediaPlayer.class.getDeclaredMethod(
					"setLooping", boolean.class);
			Object mediaPlayer = getPrivateMediaPlayerField().get(
					getVideoView());
			setLoopingMethod.invoke(mediaPlayer, looping);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getMaxVolume() {
		return view.activity.application.audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void turnUpVolume() {
		// No clamping here; flags 0 changes the level without showing the system volume UI.
		view.activity.application.audioManager.setStreamVolume(
				AudioManager.STREAM_MUSIC, getVolume() + 1, 0);
	}

	@Override
	public void turnDownVolume() {
		view.activity.application.audioManager.setStreamVolume(
				AudioManager.STREAM_MUSIC, getVolume() - 1, 0);
	}

	/**
	 * Clamps to the range 0 to the stream maximum before setting.
	 */
	public void setVolume(int index) {
		if (index > getMaxVolume()) {
			index = getMaxVolume();
		} else if (index < 0) {
			index = 0;
		}
		view.activity.application.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				index, 0);
	}

	public void setVolumeWithPercentage(int precentage) {
		if (precentage > 100) {
			precentage = 100;
		} else if (precentage < 0) {
			precentage = 0;
		}
		// Integer math rounds down: with a maximum of 15, 50% sets level 7.
		view.activity.application.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				getMaxVolume() * precentage / 100, 0);
	}

	private int curVolumeIndex = 0;

	public void setSoundOff() {

		// Remembers the level for setSoundOn; a second call before setSoundOn stores 0, and
		// setSoundOn before any mute restores 0.
		curVolumeIndex = getVolume();
		view.activity.application.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				0, 0);
	}

	public void setSoundOn() {
		view.activity.application.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				curVolumeIndex, 0);
	}

	public void seekTo(final int msec) {
		view.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				final VideoView videoView = getVideoView();
				System.out.println("video_player seekTo" + msec);
				// msec is a position within the current entry, not the whole list, clamped to 0
				// through that entry's duration.
				if (msec < 0)
					videoView.seekTo(0);
				else if (msec > videoView.getDuration())
					videoView.seekTo(videoView.getDuration());
				else
					videoView.seekTo(msec);
			}
		});
	}

	public void setOnCompletionListener() {
		System.out.println("setOnCompletionListener");
		view.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getVideoView().setOnCompletionListener(onCompletionListener);
			}
		});
	}

	/**
	 * Registers an error handler that reports Error with what and extra, and on a dead media
	 * server resets and reloads the current entry. Returning true marks the error handled, so
	 * MediaPlayer does not go on to call the completion listener.
	 */
	public void setOnErrorListener() {

		view.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getVideoView().setOnErrorListener(

				new OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Log.e("wae", mp + " case error, what is " + what
								+ " extra " + extra);
						MessageManager.sendMessage(OldVideoPlayer.this.view,objectId,"Error",what,extra);
						switch (what) {
						case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
							mp.reset();
							getVideoView().stopPlayback();
							setDataSourceInner(urls.get(mIndex).path);
							start();
							break;
						default:
							break;
						}
						return true;
					}
				});
			}
		});
	}

	@Override
	public void destory() {
		System.out.println("destory");
		// Stops first so the view and window are removed before the base object is torn down.
		stop();
		super.destory();
	}

	/**
	 * With one entry, seeks inside it by percent of its duration. With several entries the list is
	 * split into equal slices and the entry whose slice holds the percent restarts from its
	 * beginning.
	 */
	public void seekToWithPercentage(int precentage) {
		System.out.println("video_player seekToWithPercentage" + precentage);
		if (urls == null) {
			return;
		}
		int length = urls.size();
		if (length == 1) {
			System.out.println("video_player getDuration:" + getDuration());
			int seekIndex = getDuration() * precentage / 100;
			System.out.println("video_player seekIndex: " + seekIndex);
			seekTo(seekIndex);
			measumePlayedTime();
			start();
		} else if (precentage == 100) {
			// At 100 the index moves to the last entry and Completion is reported without loading
			// it.
			mIndex = length - 1;
			measumePlayedTime();
			// 上报进度100的情况
			MessageManager.sendMessage(view, objectId,
					"Completion", curPlayingUrl);
		} else {
			for (int i = 1; i <= length; i++) {

				// For 3 entries the bounds are 33, 66 and 100; 50 fails 50 < 33 and passes 50 <
				// 66, so mIndex becomes 1.
				if (precentage < i * 100 / length) {
					mIndex = i - 1;
					measumePlayedTime();
					setDataSourceInner(urls.get(i - 1).path);
					start();
					break;
				}
			}
			System.out.println("mIndex:" + mIndex);
		}
	}

	/**
	 * Playlist entries; null before setDataSource or when the source string cannot be parsed.
	 */
	private List<VideoAttr> urls = null;

	private String getTrueUrl(String url) {
		// Replaces the list even on failure; an empty but non-null list also yields no path.
		urls = getVideoVariableList(url);
		return urls == null || urls.isEmpty() ? null : urls.get(0).path;
	}

	/**
	 * One playlist entry: a path and its duration in milliseconds. toString prints milliseconds,
	 * so a parsed "60,a" prints as "60000,a".
	 */
	private static class VideoAttr {

		private String path;
		private int time;

		public String toString() {
			return time + "," + path + "\n";
		}

		public VideoAttr(String path, int time) {
			this.path = path;
			this.time = time;
		}
	}

	/**
	 * Parses two formats. If a comma is present, lines split on a literal backslash-n pair or a
	 * real newline, whichever gives more pieces, and each must be "seconds,path". Otherwise only
	 * the literal backslash-n pair separates plain paths with time 0. A null or blank source gives
	 * null; invalid lines are skipped and can leave an empty list.
	 */
	private static List<VideoAttr> getVideoVariableList(String url) {

		List<VideoAttr> netVideoList = new ArrayList<VideoAttr>();
		if (url != null) {
			String urls = url.trim();
			if (urls.equals("")) {
				netVideoList = null;
			} else if (urls.indexOf(",") != -1) {// "时间,播放地址"
				String[] split_r = urls.split("\\\\n");
				String[] split_n = urls.split("\n");
				String[] movieItems = (split_n.length > split_r.length) ? split_n
						: split_r;

				if (movieItems.length == 0) {
					netVideoList = null;
				} else {
					String itemTime;
					String itemPath;
					int time;
					for (String movieItem : movieItems) {
						String[] parrs = movieItem.trim().split(",");
						// An entry is kept only if it has exactly two comma-separated parts,
						// "time,path", and a numeric time. A path that itself contains a comma
						// splits into more parts and is dropped.
						if (parrs.length == 2 && !parrs[1].trim().equals("")) {
							itemTime = parrs[0].trim();
							itemPath = parrs[1].trim();
							if (itemTime.equals("") || itemPath.equals("")) {
								continue;
							}
							try {
								// Seconds become milliseconds, so "1.5" gives 1500.
								time = (int) (Float.parseFloat(itemTime) * 1000);
							} catch (NumberFormatException e) {
								continue;
							}

							netVideoList.add(new VideoAttr(itemPath, time));
						}
					}
				}
			} else {
				String[] movieItems = urls.split("\\\\n");
				if (movieItems.length == 0) {
					netVideoList = null;
				} else {
					for (String movieItem : movieItems) {
						String itemPath = movieItem.trim();
						if (itemPath.equals("")) {
							continue;
						}
						netVideoList.add(new VideoAttr(itemPath, 0));
					}
				}
			}
		} else {
			netVideoList = null;
		}
		return netVideoList;
	}

	@Override
	public String getPlayList() {
		if (urls == null || urls.isEmpty()) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		for (VideoAttr iterable_element : urls) {
			sb.append(iterable_element.toString());
		}
		return sb.toString();
	}

	@Override
	public void release() {

	}

	@Override
	public void play(int index) {
		// index must lie within urls; the offset is recomputed before the new path so positions
		// stay continuous.
		mIndex = index;
		measumePlayedTime();
		setDataSourceInner(urls.get(index).path);
		start();
	}

	@Override
	public void addPlayItem(int index, String item) {
		// New entries start with time 0 until prepared, so multi-entry durations and offsets leave
		// them out until then; a non-null list from setDataSource is required.
		urls.add(index, new VideoAttr(item, 0));
	}

	@Override
	public void appendPlayItem(String item) {
		urls.add(new VideoAttr(item, 0));
	}
}
