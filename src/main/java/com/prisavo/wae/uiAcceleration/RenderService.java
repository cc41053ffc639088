package com.prisavo.wae.uiAcceleration;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The UI-acceleration service WaeActivity starts and binds; it renders nothing itself and runs
 * until its IRender is stopped.
 */
public class RenderService extends Service {

	private class RenderBinder extends Binder implements IRender {
		@Override
		public void stop() {
			stopSelf();
		}
	}

	private final IBinder binder = new RenderBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
