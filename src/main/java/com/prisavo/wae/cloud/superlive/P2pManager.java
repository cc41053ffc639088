/*
 * Sets up and launches the peer-to-peer service on a background thread. It stops any running
 * instance, then checks for the native directory under the file utility's root path. When that
 * directory is missing, it copies the asset files into the data area and sets mode 755 on the root
 * and the native directory. It then starts the handler unless the handler's static started flag is
 * already set.
 */
package com.prisavo.wae.cloud.superlive;

import android.content.Context;
import android.util.Log;

import com.prisavo.p2p.P2PHandler;
import com.prisavo.tools.CommandExecutor;
import com.prisavo.tools.file.FileOperateUtil;

import java.io.File;

public class P2pManager  {
	private P2PHandler p2pHandler = null;
	private FileOperateUtil myUtil = null;
	Context mContext ;

	public P2pManager(Context context) {
		this.mContext = context;
		p2pHandler = new P2PHandler(mContext);
		myUtil = FileOperateUtil.getFileOperateUtil(mContext);
	}
	
	public void checkAndStartP2p() {
		new Thread(new Runnable(){
			@Override
			public void run() {
				stopP2p();
				if(! (new File(myUtil.getRootPath() + "/native")).exists()) {
					Log.i("p2pmanager", "file: " + myUtil.getRootPath()+ "/native not exists ");
					myUtil.moveAssetsFiles2Data(true);
					// Mode 755 gives execute permission on the root and the native directory, and
					// the second call covers the native directory itself.
					CommandExecutor.changeFilesModeQuicklyForAndroid(new File(myUtil.getRootPath()), "755");
					CommandExecutor.changeFilesModeQuicklyForAndroid(new File(myUtil.getRootPath() + "/native"), "755");
				} else {
					Log.i("p2pmanager", "file: " + myUtil.getRootPath() + "/native is exists ");
				}
				startP2p();
			}
		}).start();
	}
	
	private void startP2p(){
		Log.i("p2pmanager", "startP2p() isP2PStarted = " + P2PHandler.isP2PStarted);
		// The flag is a static field read after the stop call above, so the start is skipped
		// whenever that flag still reads true.
		if(! P2PHandler.isP2PStarted) {
			p2pHandler.startP2P ();
		}
	}

	private void stopP2p() {
		p2pHandler.stopP2P();
	}
}
