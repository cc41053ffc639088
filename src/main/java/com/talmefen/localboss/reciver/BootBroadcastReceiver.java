/*
 * Starts LBService each time this receiver gets a broadcast. The intent's action is not checked,
 * so every broadcast it is registered for starts the service, and repeated starts reach the same
 * running service.
 */
package com.talmefen.localboss.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talmefen.localboss.service.LBService;

public class BootBroadcastReceiver extends BroadcastReceiver {

	/**
	 * 重写onReceive方法
	 * 
	 * Called when the BroadcastReceiver is receiving an Intent broadcast.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// 启动LBService服务
		Intent service = new Intent(context, LBService.class);
		context.startService(service);
		Log.i("BootBroadcastReceiver", "开机启动localboss服务");
	}

}
