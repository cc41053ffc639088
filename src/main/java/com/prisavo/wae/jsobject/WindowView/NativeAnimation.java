/*
 * Bridges script calls to a native WindowView overlay driven by a uiAnimation. init builds the
 * animation, hooks its exit callback and creates the WindowView if none exists; most other methods
 * forward to mWindowView. When the animation exits, script gets a CallExit message, and two
 * seconds later handler hides the view, sets WaeApplication.MARK back to true and drops
 * mWindowView. change sets MARK to false before asking the view to exit. sendaddress fills
 * WaeApplication.localDrawableMap from a JSON list.
 */
package com.prisavo.wae.jsobject.WindowView;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.prisavo.wae.Animation.WindowView;
import com.prisavo.wae.Animation.uiAnimation;
import com.prisavo.wae.WaeAbstractJsObject;
import com.prisavo.wae.WaeApplication;
import com.prisavo.wae.jsobject.WAE.MessageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//管理原生态的动画
public class NativeAnimation extends WaeAbstractJsObject {
	uiAnimation uiAnima;
	WindowView mWindowView;
	static final String CALL_EXIT = "CallExit";

	@Override
	protected void init() {
		uiAnima = new uiAnimation();

		uiAnima.setOnExitLisener(new uiAnimation.OnExit() {

			@Override
			public void OnExit() {
				// Script is told at once, before the delayed cleanup below runs.
				MessageManager.sendMessage(view, objectId, CALL_EXIT, "true");
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// The sleeping worker thread does no cleanup itself; it hands the work to
						// handler.
						handler.sendEmptyMessage(1);
					}
				}).start();

			}
		});

		// A view kept from an earlier call is reused rather than replaced.
		if (mWindowView == null) {
			Log.d("TAG", "new   mWindowView");
			mWindowView = new WindowView(view.activity, uiAnima);

		}
	}

	public void sendJson(final String json) {
		// Each call starts a new thread, so several sendJson calls may run getJSON at the same
		// time in any order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mWindowView.getJSON(json);

			}
		}).start();
	}

	public void Focuse(String id) {

		mWindowView.Focuse(id);
	}

	public void change() {
		WaeApplication.MARK = false;
		mWindowView.exit();
		
	}

	public void move(String id) {

		mWindowView.move(id);
	}

	public void hide() {
		mWindowView.hide();

	}

	public void remove() {
		hide();
		// Unlike the exit path, this does not reset WaeApplication.MARK.
		mWindowView = null;

	}

	public void sendkey(String fang,String key,String qie){
		mWindowView.getOutKey(fang,key,qie);
	}
	
	
	public void reload(){
		mWindowView.ReLoad();
		
	}
	
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 is only sent by the exit callback in init, after its two-second delay.
			case 1:
				hide();
				WaeApplication.MARK = true;
				mWindowView = null;
				break;

			}
		}
	};
	
	
	/**
	 * Expects input like {"LocalAddress":[{"name":"bg","address":"a.png"}]}, which puts "bg"
	 * mapped to "a.png"; on a JSON error, entries already stored before the failing entry stay
	 * stored and a toast is shown.
	 */
	public void sendaddress(String address) {
		try {
			JSONObject mJsonObject = new JSONObject(address);
			JSONArray mJsonArray = mJsonObject.getJSONArray("LocalAddress");
			
			for (int i = 0; i < mJsonArray.length(); i++) {
				String key=	mJsonArray.getJSONObject(i).getString("name"); 
				String image=	mJsonArray.getJSONObject(i).getString("address");
				
				
				Log.d("TAG", "key"+	mJsonArray.getJSONObject(i).getString("name") );
				Log.d("TAG", "address"+	mJsonArray.getJSONObject(i).getString("address") );
				WaeApplication.localDrawableMap.put(key,image);
			}

		} catch (JSONException e) {
			Toast.makeText(view.activity, "数据格式错误", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		

		
	}
	

}
