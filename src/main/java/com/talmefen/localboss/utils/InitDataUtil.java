package com.talmefen.localboss.utils;

import android.content.Context;

import com.prisavo.tools.CommandExecutor;
import com.prisavo.tools.IOperaterResultNotice;
import com.prisavo.tools.file.FileOperateUtil;

import java.io.File;

public class InitDataUtil {

	
	private static FileOperateUtil myUtil = null;
	
	public static void initData(Context mContext ,final IOperaterResultNotice notice){

		myUtil =FileOperateUtil.getFileOperateUtil(mContext);
		
		File myfile = new File(myUtil.getRootPath());
		
		if(!myfile.exists()){
			
			new Thread(new Runnable() {
				@Override
				public void run() {
	
					myUtil.moveAssetsFiles2Data(true);
					CommandExecutor.changeFilesModeQuicklyForAndroid(new File(myUtil.getRootNativePath()),"755");
					notice.onOperaterFinish();
				}
			}).start();
			
		}else{
			
			notice.onOperaterFinish();
		}

	}

}
