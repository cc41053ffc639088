/*
 * A JavaScript-facing video player that plays either one URL or a playlist of timed entries parsed
 * from a string, shown in a PrisavoVideoView wrapped in an absolutely positioned layout added to
 * the activity's abs_layout. Work that creates or moves views runs on the UI thread through
 * runOnUiThread, while start, seeking, setVideoPath and looping are posted to a private
 * HandlerThread's handler, so init must run before any of those. Playback events are passed back
 * to JavaScript through MessageManager.sendMessage with objectId and the current URL. The shared
 * playlist state (urls, mIndex, mPlayedTime) makes positions and durations span the whole list
 * rather than one entry, and setDataSource must fill urls before getDuration, getTotalParts, play
 * or the item-adding methods are used.
 */
package com.prisavo.wae.jsobject.Media;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavo.tools.ui.WidgetBackgroundUtil;
import com.prisavo.view.PrisavoVideoView;
import com.prisavo.view.PrisavoVideoView.IOnkeyDown;
import com.prisavo.view.PrisavoVideoView.setOnTouch;
import com.prisavo.wae.WaeAbstractJsObject;
import com.prisavo.wae.WaeActivity;
import com.prisavo.wae.jsobject.WAE.MessageManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayer extends WaeAbstractJsObject implements IPlayer {
	private static final String TAG = "VideoPlayer";
	
	/**
	 * Handler of the background looper created in init; start, seekTo, setLooping,
	 * setOnErrorListener and setDataSourceInner post to it, so they need init to have run.
	 */
	private Handler mPlayerHandler = null;
	
	/**
	 * Embedded rectangle stored by getDensity; the touch and key callbacks in getVideoView pass it
	 * to setLocation to leave full screen.
	 */
	public int mY;
	public int mX;
	public int mWidth;
	public int mHigth;
	
	private WaeActivity activity = null;
	private Thread mJsThread = null;
	/**
	 * Counts errors seen by onErrorListener; it is reset only once it passes maxErrorCount, so
	 * errors from earlier playbacks add up toward the limit.
	 */
	private int recordErrorCount = 0;
	private int maxErrorCount = 2;

	protected static final int STARTPLAY = 0x00;
	protected static final int STOPPLAY = 0x01;
	protected int playState = STARTPLAY;
	boolean flag = false;
	private boolean mTouchFlag = false;
	private boolean mKeydown = false;
	/**
	 * Written inside checkPlayState's UI-thread runnable, so it is only as fresh as the last run
	 * of that runnable.
	 */
	long currentPosion;
	/**
	 * Only stores the values; arguments come in the same width, height, x, y order that
	 * setLocation takes.
	 */
	public void getDensity(int mWidth, int mHigth, int mX, int mY) {
		this.mWidth = mWidth;
		this.mHigth = mHigth;
		this.mX = mX;
		this.mY = mY;

	}
	/**
	 * runOnUiThread posts when called off the UI thread, so the log after it can print the value
	 * from the previous check rather than the one being read now.
	 */
	private void checkPlayState(){
		view.activity.runOnUiThread(new Runnable() {
			public void run() {
				currentPosion = VideoPlayer.this.getCurrentPosition();
				if(VideoPlayer.this.currentPosion>0){
					flag = false;
				}
			}
		});
		Log.d("TAG", "checkPlayState=="+currentPosion);
	}
	/**
	 * True between setFullScreen and the next setLocation.
	 */
	public boolean getIsFull(){
		Log.d("TAG", "getIsFull  "+" ??mTouchFlag=="+mTouchFlag);
		return mTouchFlag;	
	}
	
	@Override
	protected void init() {
		activity = view.activity;
		mJsThread = this.view.jsObjectHelper.jsThread;
		// A dedicated looper thread keeps player calls off the JavaScript thread; destory quits
		// it.
		HandlerThread mHandlerThread = new HandlerThread("myHandlerThread");
		mHandlerThread.start();
		mPlayerHandler = new Handler(mHandlerThread.getLooper());
		// The music stream volume is set to index 9 (clamped to the device maximum) each time the
		// object is initialised.
		setVolume(9);
	}

	
	/**
	 * Index into urls of the entry now loaded, and the summed milliseconds of all entries before
	 * it; volatile so writes from one thread are seen by the others that read them.
	 */
	private volatile int mIndex = 0;
	private volatile int mPlayedTime = 0;
	/**
	 * The URL last handed to setDataSourceInner; each event sent to JavaScript carries it, and
	 * rePlayVideo reloads it.
	 */
	private String curPlayingUrl = "";
	
	

	/**
	 * Advances to the next entry and, if one exists, sums the times of the earlier entries and
	 * starts it; after the last entry the index stays on it. Completion is reported to JS, with the
	 * finished entry's URL, after every entry, not only the last.
	 */
	private OnCompletionListener onCompletionListener = new OnCompletionListener() {

		public void onCompletion(MediaPlayer mp) {
			System.out.println("onCompletion");
			String completedUrl = curPlayingUrl;
			// Example: with three entries and mIndex 0, mIndex becomes 1 and mPlayedTime becomes
			// the first entry's time; on the last entry nothing new is loaded.
			if( urls.size() > 1 && mIndex + 1 < urls.size() ) {
				mIndex ++;
				measumePlayedTime();
				setDataSourceInner(urls.get(mIndex).path);
				start();
			}
			
			// Drops the OK/Enter bindings that setFullScreen registered, so they do not outlive
			// the entry that set them.
			cleanOKLisener();
			MessageManager.sendMessage(view, objectId, "Completion",
					completedUrl);
		}
	};

	private OnPreparedListener onPreparedListener = new OnPreparedListener() {

		public void onPrepared(MediaPlayer mp) {
			Log.d("wae", "onPrepared");
			// Attached to the prepared MediaPlayer itself, so every seek on it ends in a
			// SeekCompletion event.
			mp.setOnSeekCompleteListener(onSeekCompleteListener);
			if(urls!=null){
				System.out.println("update " + mIndex + "'s time");
				// Keeps mIndex inside the list in case entries were removed or the index was set
				// past the end.
				if(mIndex>=urls.size()){
					mIndex = urls.size()-1;
				}
				// Replaces the entry's time (parsed from the list, or 0 for added items) with the
				// measured duration, which getDuration and measumePlayedTime then use; a duration
				// of 0 leaves the old time in place.
				int duiration = mp.getDuration();
				if (duiration != 0) {
					urls.get(mIndex).time = mp.getDuration();
				}
			}

			MessageManager.sendMessage(view, objectId, "Prepared", 
					curPlayingUrl);
		}
	};

	private OnSeekCompleteListener onSeekCompleteListener = new OnSeekCompleteListener() {
		public void onSeekComplete(MediaPlayer mp) {
			Log.d("TAG", "onSeekCompleteListener");
			MessageManager.sendMessage(view, objectId, "SeekCompletion", curPlayingUrl);
		}
	};
	
	
	private OnErrorListener onErrorListener= new OnErrorListener() {		
		public boolean onError(MediaPlayer mp, int what, int extra) {
			recordErrorCount++;
			Log.i("VideoPlayer", "play error " + what + " retry "+recordErrorCount);
			
			// With maxErrorCount 2, errors one and two replay the current URL and the third
			// reports Completion and restarts the count.
			if(recordErrorCount> maxErrorCount){
				Log.i("VideoPlayer", "play error more then "+maxErrorCount + "will finesh the video");
				cleanOKLisener();
				MessageManager.sendMessage(view, objectId,"Completion",curPlayingUrl);
				recordErrorCount = 0;
			}else{
				rePlayVideo();
			}
			return false;
		}			
	};

	private long preBufferingUpdateTime = 0;
	private OnBufferingUpdateListener onBufferingUpdateListener = new OnBufferingUpdateListener() {

		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// Throttles the event to at most one per second: the first update always passes
			// because the stored time starts at 0; after a send at 5000 ms an update at 5800 ms is
			// only logged and one at 6100 ms is sent.
			if(System.currentTimeMillis()-preBufferingUpdateTime >1000){
				MessageManager.sendMessage(view, objectId, "BufferingUpdate",
						curPlayingUrl, percent);
				preBufferingUpdateTime = System.currentTimeMillis();
				Log.d("wae", "Will tell js buffer update " + percent);
			}else{
				Log.d("wae", "needn't  tell js buffer update " + percent + " isPlaying "+mp.isPlaying());
			}
		}
	};
	private AbsoluteLayout.LayoutParams abLayoutParams = null;
	private ViewGroup videoLayout = null;
	private TextView infoNotice_TV = null;
	/**
	 * Posted with a delay by showPlayerStatusInfo and removed before each new message, so only the
	 * latest message's timer hides the notice.
	 */
	private Runnable mHidePlayerStatusInfoRunnable = new Runnable() {

		public void run() {
			TextView cur_tv = getNoticeInfoTextView();
			if(cur_tv!=null)
				cur_tv.setVisibility(View.INVISIBLE);

		}
	};
	/**
	 * Last value computed by getCurrentPosition.
	 */
	private int mPosition = 0;
	private int mDuration = 0;

	// old volume
	private int curVolumeIndex = 0;
	

	/**
	 * The video information list
	 */
	private List<VideoAttr> urls = null;

	/**
	 * One playlist entry; time is in milliseconds, so toString yields lines such as "12500,a.mp4"
	 * even though getVideoVariableList reads the time column as seconds.
	 */
	private static class VideoAttr {
		private int time; //play time
		private String path; //video url

		@Override
		public String toString() {
			return new StringBuilder(String.valueOf(time)).append(",").append(path)
					.append("\n").toString(); // minisec,path
		}

		public VideoAttr(String path, int time) {
			this.path = path;
			this.time = time;
		}
	}

	/**
	 * SeekRunnable
	 */
	private class SeekRunnable implements Runnable {
		private int msec = 0;

		public SeekRunnable(int msec) {
			this.msec = msec;
		}

		public void run() {
			Log.d("VideoPlayer", "In Player Thread, start running seekTo");
			PrisavoVideoView videoView = getVideoView();
			System.out.println("video_player seekTo" + msec);
			if (msec < 0) {
				videoView.seekTo(0);
			} else if (msec > videoView.getDuration()) {
				videoView.seekTo(videoView.getDuration());
			} else {
				videoView.seekTo(msec);
			}
			Log.d("VideoPlayer", "In Player Thread, stop running seekTo");
		}

	}

	/**
	 * Center the video view inside the layout params
	 */
	private void measumeVideoView() {
		int trueWidth = getVideoView().getWidth();
		int trueHeight = getVideoView().getHeight();
		// Shifts the params by half the unused space; with width 800 at x 100 and a real width of
		// 600, x becomes 200. The params object is changed in place, so calling this again shifts
		// it again.
		abLayoutParams.x = abLayoutParams.x + (abLayoutParams.width - trueWidth) / 2;
		abLayoutParams.y = abLayoutParams.y + (abLayoutParams.height - trueHeight) / 2;
		getVideoView().setLayoutParams(abLayoutParams);
	}

	/**
	 * Requires abLayoutParams, which only the four-argument getVideoViewLayout sets.
	 */
	public void getSize() {
		System.out.println(abLayoutParams.width + "---------- " + abLayoutParams.height);
		System.out.println("" + getVideoView().getWidth() + getVideoView().getHeight());
		measumeVideoView();
	}

	private PrisavoVideoView videoView = null;

	/**
	 * Get video view
	 * 
	 * @return video view
	 */
	private PrisavoVideoView getVideoView() {
		System.out.println("getVideoView");
			if (videoView == null && view != null && view.activity != null) {
				videoView = new PrisavoVideoView(view.activity);
				if (videoView != null) {

					//set callback listener
					videoView.setOnPreparedListener(onPreparedListener);
					videoView.setOnCompletionListener(onCompletionListener);
					videoView.setOnErrorListener(onErrorListener);

					videoView.setTag("MOVEWITHHTML");
					videoView.setOnTouchlis(new setOnTouch() {

						public void onTouch() {
							// The flag is set only by setFullScreen, so a touch returns to the
							// stored embedded rectangle only while in full screen; the key
							// callback below works the same way.
							if (mTouchFlag) {
							setLocation(mWidth, mHigth, mX, mY);
								Log.d("TAG", "mWidth=" + mWidth + "mHigth=="
										+ mHigth + "mX==" + mX + "mY==" + mY);
							}
						}
					});
					videoView.setOnkeyDown(new IOnkeyDown() {

						public void onkeyDown(int keyCode, KeyEvent enent) {
							Log.d("TAG", "onkeyDown");
							if (mKeydown) {
								Log.d("TAG", "mKeydown 返回键");
								setLocation(mWidth, mHigth, mX, mY);
								Log.d("TAG", "mWidth=" + mWidth + "mHigth=="
										+ mHigth + "mX==" + mX + "mY==" + mY);
							}

						}
					});
				}
				
				// Each new view registers the buffering listener here, as it is not carried over
				// from a released view.
				setOnBufferingUpdateListener();
			}
			return videoView;
		
	}

	/**
	 * To start video
	 */
	public void start() {
		// Queued on the player handler behind any earlier posts; does nothing if no view has been
		// built yet.
		mPlayerHandler.post(new Runnable() {
			public void run() {
				Log.d("VideoPlayer", "In Player Thread, start running start");
				System.out.println(Thread.currentThread().getId());
				if(videoView!=null)
				videoView.start();
			}
		});

	}
	

	/**
	 * Get ViewGroup of video
	 * 
	 * @return ViewGroup of video
	 */
	private ViewGroup getVideoViewLayout(int width,int height,int x,int y) {
		// New params are made on every call and later read by setFullScreen to restore this
		// rectangle on Back.
		abLayoutParams= new AbsoluteLayout.LayoutParams(width,height,x,y);

			// An existing layout is only re-added with the new size, so the notice placement
			// chosen when it was first built stays as it was.
			if (videoLayout != null) {
				view.addAtouchView(videoLayout, abLayoutParams);
				videoLayout.setLayoutParams(abLayoutParams);
				videoView.setVisibility(View.VISIBLE);
			} else {
				View cur_view = getVideoView();
				cur_view.setVisibility(View.VISIBLE);
			
				AbsoluteLayout absoluteLayout = new AbsoluteLayout(view.activity);
				view.addAtouchView(absoluteLayout, abLayoutParams);
				
				absoluteLayout.setLayoutParams(abLayoutParams);
				RelativeLayout relativeLayout = new RelativeLayout(view.activity);
				relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
				relativeLayout.setGravity(Gravity.CENTER);
				relativeLayout.setBackgroundColor(Color.BLACK);
					// The video view is wrapped only when it has no parent, so a view already
					// placed somewhere is not added twice.
					if (cur_view.getParent() == null) {
						RelativeLayout.LayoutParams reLayoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
						reLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
						reLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

						cur_view.setLayoutParams(reLayoutParams);
						relativeLayout.addView(cur_view);
						absoluteLayout.addView(relativeLayout);
						videoLayout = absoluteLayout;
					}

				TextView cur_noticeTextView = getNoticeInfoTextView();
				cur_noticeTextView.setVisibility(View.INVISIBLE);

				// A sized box puts the notice at 10% of the width and 80% of the height, e.g.
				// 1280x720 gives (128, 576); MATCH_PARENT sizes are negative and take the else
				// branch.
				if (width > 0
						&& height > 0) {
					cur_noticeTextView
							.setLayoutParams(new AbsoluteLayout.LayoutParams(
									AbsoluteLayout.LayoutParams.WRAP_CONTENT,
									AbsoluteLayout.LayoutParams.WRAP_CONTENT,
									(int) (width * 0.1),
									(int) (height * 0.8)));

					if (cur_noticeTextView.getParent() == null) 
						absoluteLayout.addView(cur_noticeTextView);
					
				}else{
					MarginLayoutParams	mp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// Bottom-left placement inside the black container with a 50-pixel left and
					// 100-pixel bottom margin.
					mp.setMargins(50, 0, 0, 100);
					
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mp);
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					
					cur_noticeTextView.setLayoutParams(lp);
					
					if (cur_noticeTextView.getParent() == null) 
						relativeLayout.addView(cur_noticeTextView);
					
				}
				// Set here too so the field is filled even when the video view already had a
				// parent and the block above was skipped.
				videoLayout = absoluteLayout;
				videoLayout.setFocusable(true);
				cur_view.requestFocus();
				
			}
			return videoLayout;
		
	}

	/**
	 * Get text view which used to show player status info
	 * 
	 * @return text view
	 */
	private TextView getNoticeInfoTextView() {
		// Lazily built and cleared with the layout in stop and release, so a rebuilt layout gets
		// its own notice view.
		if (infoNotice_TV == null) {
			System.out.println("++getNoticeInfoTextView init");
			infoNotice_TV = new TextView(view.activity);
			infoNotice_TV.setTag("Notice_info_TV");
			Drawable cur_tvback = WidgetBackgroundUtil.getRadiusBackground(
					10/* radius */, 10, 0xffebebe4/* fill color */);
			infoNotice_TV.setBackgroundDrawable(cur_tvback);
			infoNotice_TV.setTextSize(32);
			infoNotice_TV.setSingleLine(true);
			infoNotice_TV.setClickable(false);

			infoNotice_TV.setDrawingCacheEnabled(false);
			infoNotice_TV.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
			infoNotice_TV.setTypeface(Typeface.DEFAULT_BOLD);
			System.out.println("++infoNotice_TV" + infoNotice_TV);
		}
		return infoNotice_TV;
	}

	/**
	 * Show the player's status info
	 * 
	 * @param info
	 *            : status info
	 * @param msec
	 *            : time for showing
	 */
	public void showPlayerStatusInfo(String info, int msec) {
		// Skipped when no layout exists or the layout is small (wider than 0 but under 200, and
		// taller than 0 but under 100), e.g. 160x90; a layout not yet measured (0x0) still shows
		// the notice.
		if (getVideoViewLayout() != null
				&& !(getVideoViewLayout().getWidth() > 0
						&& getVideoViewLayout().getWidth() < 200
						&& getVideoViewLayout().getHeight() > 0 && getVideoViewLayout()
						.getHeight() < 100)) {
			view.activity.uiHandler
					.removeCallbacks(mHidePlayerStatusInfoRunnable);
			System.out.println("++infoNotice_TV" + getNoticeInfoTextView());
			view.activity.runOnUiThread(new Runnable() {
				public void run() {
					System.out.println("++showPlayerStatusInfo " + info + " " + msec);
						getNoticeInfoTextView().setVisibility(View.VISIBLE);
						getNoticeInfoTextView().setText(info);
						getNoticeInfoTextView().setVisibility(View.VISIBLE);

						getNoticeInfoTextView().invalidate();
				}
			});
			// A msec of 0 or less leaves the notice up until hidePlayerStatusInfo or another timed
			// message hides it.
			if (msec > 0) {
				view.activity.uiHandler.postDelayed(
						mHidePlayerStatusInfoRunnable, msec);
			}
		}
	}

	/**
	 * Hide player's status info
	 */
	public void hidePlayerStatusInfo() {
		
			view.activity.runOnUiThread(new Runnable() {
				public void run() {
					getNoticeInfoTextView().setVisibility(View.INVISIBLE);
				}
			});

	}

	/**
	 * getVideoViewLayout
	 * 
	 * @return
	 */
	private ViewGroup getVideoViewLayout() {
		// Unlike the four-argument overload, this only returns the current layout and never builds
		// one.
		return videoLayout;
	}

	/**
	 * Set the video location
	 * 
	 * @param x
	 *            : position x
	 * @param y
	 *            : position y
	 * @param width
	 *            : width
	 * @param height
	 *            : height
	 */
	public void setLocation(final int width, final int height, final int x,
			final int y) {
		// Clears both full-screen flags so touch and Back no longer resize the view.
		mTouchFlag = false;
		mKeydown = false;
		Log.d("TAG", "setLocation  "+" ??mTouchFlag=="+mTouchFlag);
		Log.d("wae", "width:height:x:y" + width + ":" + height + ":" + x + ":"
				+ y);

		view.activity.runOnUiThread(new Runnable() {
			public void run() {
				View cur_view =getVideoViewLayout(width,height,x,y);
				cur_view.setVisibility(View.VISIBLE);
				// Only attached to the activity layout when getVideoViewLayout left it without a
				// parent.
				if (cur_view.getParent() == null)
					view.activity.abs_layout.addView(cur_view);
				view.requestFocus();
				// Returns focus and the activity's topView to the web view rather than the video
				// view.
				view.activity.topView = view;
				System.out.println("view.activity.topView:"
						+ view.activity.topView + " focus"
						+ view.activity.topView.isFocused());
			}
		});

	}

	/**
	 * Set full screen
	 */
	public void setFullScreen() {
		mTouchFlag = true;
		mKeydown = true;
		Log.d("TAG", "setFullScreen  "+" ??mTouchFlag=="+mTouchFlag);
		view.activity.runOnUiThread(new Runnable() {
			public void run() {
				// The Back binding is registered only if a rectangle was set earlier; it rebuilds
				// that rectangle with each value divided by view.getScale(), e.g. a width of 800
				// at scale 2 becomes 400.
				if( abLayoutParams != null ) {
					final int width = abLayoutParams.width;
					final int height = abLayoutParams.height;
					final int x = abLayoutParams.x;
					final int y = abLayoutParams.y;
					
					Message message = Message.obtain(null, new Runnable() {
						public void run() {
							View cur_view =getVideoViewLayout((int)(width/view.getScale()),(int)(height/view.getScale()),(int)(x/view.getScale()),(int)(y/view.getScale()));
							cur_view.invalidate();
							view.requestFocus();
						}
					});
					view.activity.keyEventGetterPool.put(KeyEvent.KEYCODE_BACK, message);
				}
				// OK and Enter share one message that reports Completion and then removes both
				// bindings through cleanOKLisener.
				final Message keyOkMessage = Message.obtain(null, new Runnable() {
					public void run() {
						MessageManager.sendMessage(view, objectId, "Completion",
								curPlayingUrl);
						cleanOKLisener();
					}
				});
				view.activity.keyEventGetterPool.put(KeyEvent.KEYCODE_DPAD_CENTER, keyOkMessage);
				view.activity.keyEventGetterPool.put(KeyEvent.KEYCODE_ENTER, keyOkMessage);
	
				// MATCH_PARENT at (0, 0) makes the container fill its parent.
				View cur_view = getVideoViewLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, 0, 0);
				if (cur_view.getParent() == null)
					view.activity.abs_layout.addView(cur_view);
				cur_view.requestFocus();
			}
		});
		

	}

	/**
	 * Set visible
	 * 
	 * @param visible
	 *            : if the video visible
	 */
	public void setVisible(final boolean visible) {
		// Runs start and pause directly on the UI thread rather than through the player handler;
		// the local name view hides the field of the same name.
		view.activity.runOnUiThread(new Runnable() {
			public void run() {
				PrisavoVideoView view = getVideoView();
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
	 * Set data source
	 * 
	 * @param uri
	 */
	public void setDataSource(String uri) {
		// Starts the playlist from its first entry with no earlier time; the caller still has to
		// call start.
		mIndex = 0;
		mPlayedTime = 0;
		Log.d("wae", "In VideoPlayer ,the datasource is :" + uri);

		String playUrl = getTrueUrl(uri);
		
		// When nothing parses, urls is left null or empty and no URL is loaded.
		if (playUrl != null) {
			setDataSourceInner(playUrl);
		}
	}
	
	private void rePlayVideo(){
		// Does nothing when no URL has been loaded or resetVideoPlayerGlobDate has cleared it.
		if(curPlayingUrl !=null && !"".equals(curPlayingUrl)){
			setDataSourceInner(curPlayingUrl);
			start();
		}
	}
	
	private void setDataSourceInner(final String uri) {
		System.out.println("In VideoPlayer ,the will play datasource is :" + this);
		Log.d("wae", "In VideoPlayer ,the will play datasource is :" + uri);
		// Recorded before loading, so events raised by the new source already carry its URL.
		curPlayingUrl = uri;
			view.activity.runOnUiThread(new Runnable() {
				public void run() {
					// The view is looked up or built on the UI thread, and only setVideoPath is
					// handed to the player thread.
					final PrisavoVideoView vv = getVideoView();
					Log.d("VideoPlayer", "In Player Thread, start running setDataSourceInner");
					mPlayerHandler.post(new Runnable() {
						public void run() {
							vv.setVideoPath(uri);
						}
					});
				}
			});
	}

	/**
	 * Clean the press ok's lisener
	 */
	void cleanOKLisener() {
		// Removes the bindings that setFullScreen placed; the Back binding stays.
		Log.i("wae", "clean ok lisener");
		view.activity.keyEventGetterPool
				.remove(KeyEvent.KEYCODE_DPAD_CENTER);
		view.activity.keyEventGetterPool.remove(KeyEvent.KEYCODE_ENTER);

	}

	/**
	 * stop
	 */
	public void stop() {
			view.activity.runOnUiThread(new Runnable() {
				public void run() {
					Log.d("VideoPlayer", "In Player Thread, stop running start");
					flag = false;
					getVideoView().stopPlayback();
					Log.i("wae", "player stoping!");
					cleanOKLisener();	
					view.activity.abs_layout.removeView(getVideoViewLayout());
					//清除 view 上面的视频，返回后复原页面
					
					view.activity.topView = view;
					view.activity.topView.requestFocus();
						videoView = null;
						videoLayout = null;
						infoNotice_TV = null;
				}
			});
	}

	/**
	 * To pause
	 */
	public void pause() {
		view.activity.runOnUiThread(new Runnable() {
			public void run() {
				// Builds a view first if none exists.
				getVideoView().pause();
			}
		});

	}

	/**
	 * To resume
	 */
	public void resume() {
		// Same as start: the player continues from where it paused.
		start();
	}

	/**
	 * prepare do nothing
	 */
	@Override
	public void prepare() {
		Log.w("VideoPlayer","prepare is " + "unimplemented ");
	}

	/**
	 * prepareAsync do nothing
	 */
	public void prepareAsync() {
		Log.w("VideoPlayer", "prepareAsync is "+"unimplemented ");
	}

	/**
	 * Whether video is playing
	 */
	public boolean isPlaying() {
		// These queries run on the caller's thread and build a view there if none exists yet.
		return getVideoView().isPlaying();
	}

	/**
	 * Whether video can pause
	 */
	public boolean canPause() {
		return getVideoView().canPause();
	}

	/**
	 * Whether can seek backward
	 */
	public boolean canSeekBackward() {
		return getVideoView().canSeekBackward();
	}

	/**
	 * Whether can seek forward
	 */
	public boolean canSeekForward() {
		return getVideoView().canSeekForward();
	}

	/**
	 * Get the current position
	 */
	public int getCurrentPosition() {
		 // Position across the playlist: with times [30000, 45000], mIndex 1 and 10000 ms into the
		 // second entry, this returns 40000.
		 mPosition = mPlayedTime + getVideoView().getCurrentPosition();
		 System.out.println("getCurrentPosition:"+mPosition);
		return mPosition;
	}

	/**
	 * Send message to js
	 */
	public void notifyPlayingInfo(final String identification,final String argu1){		
		// Posted to the front of the UI queue; sends a JSON string with CURRENT_POSITION and
		// DURATION plus the caller's two strings as a ShowPlayingInfo event.
		view.activity.uiHandler.postAtFrontOfQueue(new Runnable() {

			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("CURRENT_POSITION",getCurrentPosition());
					jsonObject.put("DURATION",getDuration());
					MessageManager.sendMessage(view, objectId,"ShowPlayingInfo",jsonObject.toString(),identification,argu1);
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		});	
	}

	/**
	 * Calculate the played time
	 */
	private void measumePlayedTime() {
		// Sums the times of all entries before mIndex; an entry added with time 0 counts as 0
		// until onPrepared measures it.
		System.out.println("measumePlayedTime index :"+mIndex);
		int palyedTime = 0;
		for (int i = 0; i < mIndex; i++) {
			palyedTime += urls.get(i).time;
		}
		mPlayedTime = palyedTime;

	}

	/**
	 * Get the duration
	 */
	public int getDuration() {
		int duration = 0;
		// One entry uses the player's own duration; several use the sum of stored times, so
		// [30000, 45000, 0] gives 75000 until the third entry is prepared, and an empty list gives
		// 0.
		if (urls.size() == 1) {
			System.out.println("VideoPlayer getDuration :"+ getVideoView().getDuration());
			
			duration = getVideoView().getDuration();
		} else {
			//所有可以播放的时间
			for (VideoAttr item : urls) {
				duration += item.time;
			}
		}
		return duration;
	}

	/**
	 * Get the current index
	 * @return the index
	 */
	public int getCurrentIndex() {
		return mIndex;
	}

	/**
	 * Get the total parts of all videos
	 */
	public int getTotalParts() {
		return urls.size();
	}

	/**
	 * Whether the video is looping
	 */
	public boolean isLooping() {
		return getVideoView().isLooping();
	}

	/**
	 * Deprecated
	 */
	@Deprecated
	public void setLooping(final boolean looping) {
		// Posted to the player thread and ignored when no view exists.
		mPlayerHandler.post(new Runnable() {
			public void run() {
					if(videoView!=null)
					videoView.setLooping(looping);
			}
		});
	}

	/**
	 * Unimplemented
	 */
	public int getBufferPercentage() {
		Log.w("VideoPlayer", "setOnPreparedListener is "+"unimplemented ");
		// Always 0; buffering progress only reaches JavaScript through the BufferingUpdate event.
		return 0;
	}

	/**
	 * Get the volume index
	 */
	public int getVolume() {
		// All volume methods act on the device's music stream, not on this player alone.
		return view.activity.application.audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Get max volume
	 */
	public int getMaxVolume() {
		return view.activity.application.audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Turn up the volume index
	 */
	public void turnUpVolume() {
		// The index passed is one above or below the current one without clamping; a flags value
		// of 0 asks AudioManager to show no volume UI.
		view.activity.application.audioManager.setStreamVolume(
				AudioManager.STREAM_MUSIC, getVolume() + 1, 0);
	}

	/**
	 * Turn down the volume index
	 */
	public void turnDownVolume() {
		view.activity.application.audioManager.setStreamVolume(
				AudioManager.STREAM_MUSIC, getVolume() - 1, 0);
	}

	/**
	 * Set the volume index
	 * 
	 * @param index
	 *            : volume index
	 */
	public void setVolume(int index) {
		// Clamps to [0, max]: with a maximum of 15, an index of 20 becomes 15 and -3 becomes 0.
		if (index > getMaxVolume()) {
			index = getMaxVolume();
		} else if (index < 0) {
			index = 0;
		}

		view.activity.application.audioManager.setStreamVolume(
				AudioManager.STREAM_MUSIC, index, 0);
	}

	/**
	 * Set the volume index by percentage
	 * 
	 * @param precentage
	 *            : percentage
	 */
	public void setVolumeWithPercentage(int precentage) {
		if (precentage > 100) {
			precentage = 100;
		} else if (precentage < 0) {
			precentage = 0;
		}

		// Integer math rounds down: with a maximum of 15, 50% gives 750 / 100 = 7.
		view.activity.application.audioManager.setStreamVolume(
				AudioManager.STREAM_MUSIC, getMaxVolume() * precentage / 100, 0);
	}

	/**
	 * Set the sound off
	 */
	public void setSoundOff() {
		// Saves the current index so setSoundOn can restore it.
		curVolumeIndex = getVolume();
		view.activity.application.audioManager.setStreamVolume(
				AudioManager.STREAM_MUSIC, 0, 0);
	}

	/**
	 * Set the sound on
	 */
	public void setSoundOn() {
		// Restores only if the volume is still 0; when nothing was saved it uses 9, the same index
		// init sets.
		if (getVolume() == 0) {
			if (curVolumeIndex == 0) {
				curVolumeIndex = 9;
			}
			view.activity.application.audioManager.setStreamVolume(
					AudioManager.STREAM_MUSIC, curVolumeIndex, 0);
		}
	}

	/**
	 * Set the play position
	 */
	public void seekTo(final int msec) {
		Log.d("VideoPlayer", "In Js Thread, start running seekTo" + msec);
			// The target is relative to the current entry and is clamped on the player thread by
			// SeekRunnable.
			mPlayerHandler.post(new SeekRunnable(msec));
	}

	/**
	 * Set the complate listener
	 */
	public void setOnCompletionListener() {
		System.out.println("setOnCompletionListener"); 
		// Acts only on the view that already exists; a view built later gets the listener from
		// getVideoView anyway.
		if (videoView != null) {
			videoView.setOnCompletionListener(onCompletionListener);
		} else {
			Log.w("VideoPlayer", "when call setOnCompletionListener,"
					+ "find the videoview is null  ");
		}
	}

	public void setOnBufferingUpdateListener() {
		if (videoView != null && onBufferingUpdateListener != null) {
			videoView.addOnBufferingUpdateListener(onBufferingUpdateListener);
		} else {
			Log.w("VideoPlayer", "when call setOnBufferingUpdateListener,"
					+ "find the videoview is null  ");
		}
	}

	/**
	 * Set the status when error occur
	 */
	@Override
	public void setOnErrorListener() {
		// Replaces the retry listener on the current view only; a view rebuilt after stop or
		// release goes back to the retry listener, so this must be called again for each new view.
		mPlayerHandler.post(new Runnable() {
			public void run() {
				if (videoView != null) {
					videoView
							.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {

								public boolean onError(MediaPlayer mp,
										int what, int extra) {
									long curPosition = mp.getCurrentPosition();

									Log.e("wae", mp + " case error, what is "
											+ what + " extra " + extra
											+ " postion " + curPosition);
									switch (what) {
									case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
									{
										// A dead media server stops playback; a single entry is
										// released and reported as Error, while a playlist is
										// treated as a finished entry so onCompletion moves to the
										// next one.
										if (videoView != null)
											videoView.stopPlayback();
										
										//如果只是一个视频挂了,就重置下，否则切换视频
										if(urls != null && urls.size() == 1) {
											release();
											Log.w("VideoPlayer",
													" on error MEDIA_ERROR_SERVER_DIED "
															+ videoView);
											MessageManager
													.sendMessage(
															view,
															objectId,
															"Error",
															curPlayingUrl, what, extra,
															curPosition+"");
											toastInfo("很抱歉，播放器出现异常，请重试！！");
										} else {
											onCompletionListener.onCompletion(mp);
											toastInfo("很抱歉，播放器出现异常，将为您调到下一段播放，轻稍候！");	
										}
										break;
									}
									default:
										Log.w("VideoPlayer",
												" on error default "
														+ videoView);
										// Any other error releases the view, reports Error with
										// the position as a string, and clears the playlist state,
										// so setDataSource must be called again before playing.
										if (videoView != null)
											release();
										
										toastInfo("很抱歉，播放器出现异常，请重试！");
										MessageManager
												.sendMessage(
														view,
														objectId,
														"Error",
														curPlayingUrl,
														what, extra,
														curPosition+"");
										resetVideoPlayerGlobDate();
										break;
									}
									// Returning true tells MediaPlayer the error was handled here.
									return true;
									
								}
							});
				}
			}
		});
	}

	
	private void toastInfo(final String  info){
		// Posted to the activity's UI handler so the toast is made on the UI thread.
		view.activity.uiHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(view.activity, info, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Set the play position with percentage
	 * 
	 * @param precentage
	 *            : percentage
	 */
	public void seekToWithPercentage(int precentage) {
		Log.d("VideoPlayer", " seekToWithPercentage in Js Thread , start running . precentage" + precentage );
		
		try {
			// Does nothing before a playlist exists.
			if(urls == null) {
				return ;
			}
			
			int length = urls.size();
			if (length == 1) {
				Log.d("VideoPlayer", " seekToWithPercentage video_player getDuration:" + getDuration());
				// Example: a 120000 ms video at 25 seeks to 30000; mPlayedTime becomes 0 because
				// mIndex stays 0.
				int seekIndex = getDuration() * precentage / 100;
				Log.d("VideoPlayer", "seekToWithPercentage video_player seekIndex: " + seekIndex );
				this.seekTo(seekIndex);
				measumePlayedTime();
				start();
				return;
			}
			// At 100 the last entry is selected and Completion is sent without loading it.
			if (precentage == 100) {
				mIndex = length - 1;
				//修改当前时间点
				measumePlayedTime();
				MessageManager.sendMessage(view, objectId, "Completion", curPlayingUrl);
				return ;
			}
			// Each entry gets an equal share whatever its time: with 4 entries, 60 is below 75 at
			// i = 3, so entry 2 is loaded from its start. Values above 100 match no entry and
			// change nothing; negative values pick entry 0.
			for (int i = 1; i <= length; i++) {
				if (precentage < (i * 100) / length) {
					mIndex = i - 1;
					measumePlayedTime();
					setDataSourceInner(urls.get(i - 1).path);
					start();
					break;
				}
			}
		} finally {
			Log.d("VideoPlayer", " seekToWithPercentage in Js Thread , end running . mIndex:" + mIndex );
		}
		
		System.out.println("mIndex:" + mIndex);
	}

	/**
	 * Get the play list
	 */
	public String getPlayList() {
		// Returns null rather than an empty string when there is no playlist.
		if (urls == null || urls.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (VideoAttr item : urls) {
			sb.append(item.toString());
		}
		return sb.toString();
	}

	/**
	 * Play with a index
	 * 
	 * @param index
	 *            : the video's index in play list
	 */
	public void play(int index) {
		// mIndex is changed first, so an index outside the list leaves it changed while
		// measumePlayedTime or urls.get throws IndexOutOfBoundsException.
		mIndex = index;
		measumePlayedTime();
		setDataSourceInner(urls.get(index).path);
		start();
	}

	/**
	 * Add a play item
	 * 
	 * @param index
	 *            : index in play list
	 * @param uri
	 *            : item's uri to be added
	 */
	public void addPlayItem(int index, String uri) {
		// New entries start with time 0 and get a real time only once prepared; urls must already
		// exist.
		urls.add(index, new VideoAttr(uri, 0));
	}

	/**
	 * Append a play item
	 * @param uri
	 */
	public void appendPlayItem(String uri) {
		urls.add(new VideoAttr(uri, 0));
	}

	@Override
	public void exec(String... params) {
		// Only logs; no command is run.
		Log.e("wae", "function VideoPlayer.exec isn't implemented  ");
	}
	
	@Override
	public void destory() {
		System.out.println("destory");
		// release is posted to the UI thread; after the looper quits, later posts to
		// mPlayerHandler are not run.
		release();
		mPlayerHandler.getLooper().quit();
		super.destory();
	}

	/**
	 * get the video's real url
	 * 
	 * @param url
	 *            : url
	 * @return the video's real url
	 */
	private String getTrueUrl(String url) {
		// Replaces the whole playlist and returns the first entry's path, or null when none
		// parsed.
		urls = getVideoVariableList(url);
		return urls == null || urls.isEmpty() ? null : urls.get(0).path;
	}

	/**
	 * Get the play list from url
	 * 
	 * @param url
	 *            : url
	 * @return
	 */
	private static List<VideoAttr> getVideoVariableList(String url) {
		// Returns null for null, blank or empty split input, but an empty list when every line was
		// skipped.
		List<VideoAttr> netVideoList = new ArrayList<VideoAttr>();
		if (null == url) {
			return null;
		}
		url = url.trim();
		if (url.equals("")) {
			return null;
		} else if (url.indexOf(",") != -1) {
			// Lines may be split by a literal backslash followed by n or by a real newline;
			// whichever gives more pieces is used, so a string mixing both splits only on one of
			// them.
			String[] movieItems1 = url.split("\\\\n");
			String[] movieItems2 = url.split("\n");
			String[] movieItems = movieItems1;
			if (movieItems2.length > movieItems1.length) {
				movieItems = movieItems2;
			}

			if (movieItems.length == 0) {
				return null;
			}
			for (int index = 0, count = movieItems.length; index < count; index++) {
				String[] paras = movieItems[index].trim().split(",");
				// A line whose path itself contains a comma splits into more than two parts and is
				// skipped, as are lines with a blank or non-numeric time or a blank path.
				if (paras.length != 2 || paras[1].trim().equals("")) {
					continue;
				}
				String itemTime = paras[0].trim();
				String itemPath = paras[1].trim();
				if (itemTime.equals("") || itemPath.equals("")) {
					continue;
				}
				int time;
				try {
					// Seconds become milliseconds: "12.5" gives 12500.
					time = (int) (Float.parseFloat(itemTime) * 1000);
				} catch (NumberFormatException e) {
					continue;
				}
				netVideoList.add(new VideoAttr(itemPath, time));
			}
		} else {
			// Without a comma each piece is a path with time 0, and only the literal backslash-n
			// sequence separates pieces.
			String[] movieItems = url.split("\\\\n");
			if (movieItems.length == 0) {
				return null;
			}
			for (int i = 0, count = movieItems.length; i < count; i++) {
				String path = movieItems[i].trim();
				int time = 0;
				if (path.equals("")) {
					continue;
				}
				netVideoList.add(new VideoAttr(path, time));
			}
		}
		return netVideoList;
	}

	/**
	 * Release player
	 */
	public void release() {
		// Unlike stop, this leaves focus and the OK bindings alone; if no view exists one is built
		// only to be stopped.
		view.activity.runOnUiThread(new Runnable() {
			public void run() {
				getVideoView().stopPlayback();
				view.activity.abs_layout.removeView(getVideoViewLayout());
				videoView = null;
				videoLayout = null;
				infoNotice_TV = null;				
			}
		});
	}
	
	
	/**
	 * 重置播放器相关全局变量
	 */
	private void resetVideoPlayerGlobDate(){
		// With curPlayingUrl null, rePlayVideo does nothing until a new source is set.
		curVolumeIndex = 0;
		mIndex = 0;
		mPlayedTime = 0;
		mPosition = 0;
		urls = null;
		curPlayingUrl = null;		
	}
	
	/**
	 * 重置 player 的 UI 跟 js 定制的尺寸有关
	 */
	private void resetVideoPlayerUI(){
		abLayoutParams = null;		
		videoView = null;
		videoLayout = null;
		infoNotice_TV = null;
	}

	public void show() {
		view.activity.runOnUiThread(new Runnable() {
			public void run() {
				// Shows only the container and does nothing when no layout exists.
				if(videoLayout != null) {
					videoLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	public void hide() {
		view.activity.runOnUiThread(new Runnable() {
			public void run() {
				// Hides both the video view and its container without pausing playback.
				if(videoLayout != null) {
					videoView.setVisibility(View.GONE);
					videoView.invalidate();
					
					videoLayout.setVisibility(View.GONE);
					videoLayout.invalidate();
				}
			}
		});
	}
	
}
