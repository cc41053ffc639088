/*
 * Builds an overlay window of ImageViews from a JSON layout, moves a focus box between them and
 * slides a background view out on exit. getJSON parses "ViewList" into JSViewInfo entries keyed by
 * id in mHashMap, with the ids in order in arraykey, then posts ON_FINISH. The handler then runs
 * ShowView, which creates one ImageView per entry in mViewMap under the same id, adds the
 * FocusBoxView and attaches the layout to the WindowManager. Focuse and move load asset bitmaps
 * and animate the box. getOutKey must run before exit or ReSetParams, which read the values it
 * stores.
 */
package com.prisavo.wae.Animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prisavo.wae.WaeApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WindowView {
	public static final String TAG = "WindowView";

	File file;
	private WindowManager wm;
	private WindowManager.LayoutParams wmParams;
	private RelativeLayout layout;
	public Context mContext;
	private HashMap<String, JSViewInfo> mHashMap;
	private HashMap<String, ImageView> mViewMap;
	public uiAnimation mUiAnimation;
	public String mScreen;
	public String mFocus;
	public String mBgKey;
	public String mChangeScr;
	public final int ON_FINISH = 1;
	public final int ON_FAIL = 2;
	public int duration = 500;
	public FocusBoxView fox;
	public String path;
	/**
	 * Loops index this from 0 to mHashMap.size() - 1. A ViewList longer than 100 entries throws
	 * ArrayIndexOutOfBoundsException, which the JSONException catch does not handle.
	 */
	public String[] arraykey = new String[100];
	JSViewInfo value;
	String key;
	public String mDirectionOut = "";

	public WindowView(Context context, uiAnimation ui) {
		mUiAnimation = ui;
		mContext = context;
		init();

	}

	protected void init() {
		mHashMap = new HashMap<String, JSViewInfo>();
		mViewMap = new HashMap<String, ImageView>();
		
		wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;

		wmParams.format = PixelFormat.RGBA_8888;
		// The overlay never takes focus or touches, so input goes to the windows beneath it.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		layout = new RelativeLayout(mContext);

		wmParams.width =2560;
		wmParams.height = 1440;
		// The focus box starts hidden; focus() makes it visible.
		fox = new FocusBoxView(mContext);
		fox.setVisibility(View.INVISIBLE);
		fox.bringToFront();

	}

	/**
	 * Requires ShowView to have run, since SetBitMap looks the id up in mViewMap.
	 */
	public void Focuse(String foc) {
		mFocus = foc;
		SetBitMap(mFocus);
	}

	/**
	 * Counterpart of hide(): re-adds the layout to the window and starts ZoomIn on the focused
	 * view.
	 */
	public void ReLoad() {
		wm.addView(layout, wmParams);
		mViewMap.get(mFocus).startAnimation(mUiAnimation.ZoomIn());
	}

	/**
	 * Builds a new "bg" view twice the 1280x720 size in the direction given by mChangeScr. "left"
	 * and "right-right" are shifted 1280 px left. Any other value keeps MATCH_PARENT and zero
	 * margins.
	 */
	public void ReSetParams() {
		// Each call adds another ImageView and re-points "bg" in mViewMap, while the previous "bg"
		// view stays in the layout.
		ImageView img = new ImageView(mContext);
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		if (mChangeScr.equals("left") || mChangeScr.equals("right-right")) {
			para.leftMargin = -1280;
			para.topMargin = 0;
			para.width = 2560;
			para.height = 720;
		} else if (mChangeScr.equals("left-left") || mChangeScr.equals("right")) {
			para.leftMargin = 0;
			para.topMargin = 0;
			para.width = 2560;
			para.height = 720;
		} else if (mChangeScr.equals("top")) {
			para.leftMargin = 0;
			para.topMargin = -720;
			para.width = 1280;
			para.height = 1440;
		} else if (mChangeScr.equals("top-top")) {
			para.leftMargin = 0;
			para.topMargin = 0;
			para.width = 1280;
			para.height = 1440;
		}
		img.setVisibility(View.VISIBLE);
		img.setLayoutParams(para);
		layout.addView(img);
		mViewMap.put("bg", img);
		// The new size goes into the "bg" JSViewInfo, whose halves exit() uses as slide distances.
		mHashMap.get("bg").setWidth(para.width);
		mHashMap.get("bg").setHight(para.height);
		SetBitMap("bg");
		Log.d("TAG", "createParamswidth=>>>" + para.width + "hight>>>>"
				+ para.height);
	}

	public void exit() {
		// Hides every view but "bg", then slides the rebuilt background out by half its size. For
		// "left" with a 2560 px wide background that is 1280 px, and for "top" with 1440 px height
		// it is 720 px. An unmatched direction leaves it unanimated.
		for (int i = 0; i < mHashMap.size(); i++) {
			mViewMap.get(arraykey[i]).setVisibility(View.INVISIBLE);
			if (arraykey[i].equals("bg")) {
				mViewMap.get("bg").setVisibility(View.VISIBLE);
			}
		}
		ReSetParams();
		if (mDirectionOut.equals("left")) {
			mViewMap.get("bg").startAnimation(
					mUiAnimation
							.TranslateleftOut((int) mHashMap.get("bg").getWidth() / 2));
		} else if (mDirectionOut.equals("right")) {
			mViewMap.get("bg").startAnimation(
					mUiAnimation
							.TranslaterightOut((int) mHashMap.get("bg").getWidth() / 2));
		} else if (mDirectionOut.equals("top")) {
			mViewMap.get("bg").startAnimation(
					mUiAnimation
							.TranslateTopOut((int) mHashMap.get("bg").getHight() / 2));
		} else if (mDirectionOut.equals("bottom")) {
			Log.d("TAG", "createParamswidth=>>>"
					+ mViewMap.get("bg").getWidth() + "hight>>>>"
					+ mViewMap.get("bg").getHeight());
			mViewMap.get("bg").startAnimation(
					mUiAnimation
							.TranslateBottomOut((int) mHashMap.get("bg").getHight() / 2,
									layout, mViewMap.get("bg")));
		}
	}

	public void getOutKey(String direction, String key, String changesrc) {
		mDirectionOut = direction;
		mBgKey = key;
		mChangeScr = changesrc;
	}

	public void hide() {
		wm.removeView(layout);
	}

	InputStream bitmap = null;

	public void SetBitMap(String id) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel and has no alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;

		// The background image comes from WaeApplication.localDrawableMap by mBgKey; any other id
		// uses the address from its JSON entry.
		if (id.equals("bg")) {
			path = WaeApplication.localDrawableMap.get(mBgKey);
			Log.d(TAG, "设置背景图片》》》"
					+ WaeApplication.localDrawableMap.get(mBgKey) + "path>>"
					+ path);
		} else {
			path = mHashMap.get(id).getAddress();
		}
		// Asset paths are relative to the assets root, so "/img/a.png" becomes "img/a.png".
		if (path.startsWith("/")) {
			path = path.substring(1);
		}

		try {
			bitmap = mContext.getAssets().open(path);
		} catch (IOException e) {
			e.printStackTrace();
			// no such asset: the view keeps the image it has
			return;
		}

		mViewMap.get(id).setImageBitmap(
				BitmapFactory.decodeStream(bitmap, null, opt));
		try {
			bitmap.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		bitmap = null;
	}

	public void move(String id) {
		Log.d(TAG, "move");

		// The new view is raised and loaded before the box animates from the old focus rectangle,
		// and mFocus changes only after focus() has read it.
		mViewMap.get(mFocus).clearAnimation();
		mViewMap.get(id).bringToFront();
		SetBitMap(id);
		fox.focus(mHashMap.get(mFocus).getRectf(), mHashMap.get(id).getRectf(),
				mViewMap.get(id), duration);

		mFocus = id;
	}

	public void ShowView() {
		// One ImageView per parsed entry, positioned by x/y margins, sized by width/hight and
		// created invisible; the focus box is added last so it draws above them.
		for (int i = 0; i < mHashMap.size(); i++) {
			ImageView img = new ImageView(mContext);
			RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			para.leftMargin = (int) mHashMap.get(arraykey[i]).getX();
			para.topMargin = (int) mHashMap.get(arraykey[i]).getY();
			para.height = (int) mHashMap.get(arraykey[i]).getHight();
			para.width = (int) mHashMap.get(arraykey[i]).getWidth();
			img.setVisibility(View.INVISIBLE);
			img.setLayoutParams(para);
			mViewMap.put(arraykey[i], img);
			layout.addView(img);
		}
		layout.addView(fox);
		wm.addView(layout, wmParams);
	}

	/**
	 * Built without a Looper argument, it handles messages on the thread that constructs this
	 * object, so ShowView's window work happens there even when getJSON runs on another thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == ON_FINISH) {
				ShowView();
			} else if (msg.what == ON_FAIL) {
				Toast.makeText(mContext, "数据格式解析错误", Toast.LENGTH_LONG).show();
			}
		};
	};

	public void getJSON(String str) {
		Log.d(TAG, "JSON>>>>>>>>" + str);
		// A null or empty string returns without posting either message.
		if (str == null || str.equals("")) {
			return;
		}
		try {
			JSONObject json = new JSONObject(str);
			JSONArray mJsonArray = json.getJSONArray("ViewList");
			for (int i = 0; i < mJsonArray.length(); i++) {
				JSViewInfo mJsViewInfo = new JSViewInfo();
				mJsViewInfo.setAddress(mJsonArray.getJSONObject(i).getString(
						"address"));
				// Numeric fields arrive as strings; a non-numeric one throws
				// NumberFormatException, which the catch below does not handle.
				mJsViewInfo.setWidth(Float.parseFloat(mJsonArray
						.getJSONObject(i).getString("width")));
				mJsViewInfo.setHight(Float.parseFloat(mJsonArray
						.getJSONObject(i).getString("hight")));
				mJsViewInfo.setId(mJsonArray.getJSONObject(i).getString("id"));
				mJsViewInfo
						.setX(Float.parseFloat(mJsonArray.getJSONObject(i)
								.getString("x")));
				mJsViewInfo
						.setY(Float.parseFloat(mJsonArray.getJSONObject(i)
								.getString("y")));
				// The focus rectangle uses "left"/"top" plus width and hight, independent of x/y:
				// left 100, width 200, top 50, hight 80 give RectF(100,50,300,130).
				float right = Float
						.parseFloat(mJsonArray.getJSONObject(i)
								.getString("left"))
						+ Float.parseFloat(mJsonArray.getJSONObject(i)
								.getString("width"));
				float bottom = Float
						.parseFloat(mJsonArray.getJSONObject(i)
								.getString("top"))
						+ Float.parseFloat(mJsonArray.getJSONObject(i)
								.getString("hight"));
				mJsViewInfo.setRectf(new RectF(Float.parseFloat(mJsonArray
						.getJSONObject(i).getString("left")), Float
						.parseFloat(mJsonArray.getJSONObject(i)
								.getString("top")), right, bottom));
				Log.d(TAG, "right" + right + "bottom" + bottom);
				// A duplicate id replaces the earlier map entry while arraykey keeps both, so
				// size-bounded loops may miss ids stored near the end.
				mHashMap.put(mJsViewInfo.getId(), mJsViewInfo);
				arraykey[i] = mJsViewInfo.getId();
			}

			handler.sendEmptyMessage(ON_FINISH);
		} catch (JSONException e) {
			Log.d(TAG, "JSONException");
			handler.sendEmptyMessage(ON_FAIL);
			e.printStackTrace();
		}
	}

}
