/*
 * Extracts a zip archive into a directory off the calling thread and reports the outcome to
 * script. unzip first opens the file as a ZipFile to check it; if that fails it sends ValidZipFile
 * and returns at once. Otherwise the extraction runs on the application thread pool and ends with
 * UnZipSuccess or UnZipFailure. The one-argument unzip and getDefaultUnZipPath both use an "unzip"
 * folder under the storage root.
 */
package com.prisavo.wae.jsobject.tools;

import android.util.Log;

import com.prisavo.tools.file.SystemStorageUtil;
import com.prisavo.tools.file.ZipUtil;
import com.prisavo.wae.WaePersistentJsObject;
import com.prisavo.wae.jsobject.WAE.MessageManager;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class ZipHandler extends WaePersistentJsObject {
	
	private static final String TAG = "ZipHandler";

	@Override
	protected void init() {
	}
	
	public String getDefaultUnZipPath(){
		File saveDirectory = new File(SystemStorageUtil.getSystemStorageUtil(view.activity).getRootFile(), "unzip");
		return saveDirectory.getAbsolutePath();
	}
	
	public String unzip(String sourceFilePath){
		File saveDirectory = new File(SystemStorageUtil.getSystemStorageUtil(view.activity).getRootFile(), "unzip");
		return unzip(sourceFilePath,saveDirectory.getAbsolutePath());
	}
	
	public String unzip(final String sourceFilePath,final String saveFilePath){
		
		try {
			// Opening and closing checks that the file exists and reads as a zip archive; both a
			// missing file and a corrupt one raise IOException here.
			new ZipFile(sourceFilePath).close();//确认文件是否是有效的zip档
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG,"This runtime exception is thrown by ZipFile and ZipInputStream when the file or stream is not a valid ZIP file.");//ZipFile，ZipInputstream非法的zip包时报此错误
			// The failure message carries both paths so script can tell which request failed.
			MessageManager.sendMessage(view, objectId, "ValidZipFile",sourceFilePath,saveFilePath);
			return saveFilePath;
		}
		
		view.activity.application.threadPool.execute(new Runnable() {
			@Override
			public void run() {
				if(ZipUtil.unzip(sourceFilePath, saveFilePath)){
					MessageManager.sendMessage(view, objectId, "UnZipSuccess",sourceFilePath,saveFilePath);
				}else{
					MessageManager.sendMessage(view, objectId, "UnZipFailure",sourceFilePath,saveFilePath);
				}
			}
		});
		// Returns before extraction ends, so script must wait for the success or failure message
		// before reading the files.
		return saveFilePath;
	}

}
