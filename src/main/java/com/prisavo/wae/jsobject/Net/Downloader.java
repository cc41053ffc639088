/*
 * Starts a background download of a URL into a shared folder under the app's storage root and
 * returns the target path at once. The file is named by the URL's MD5 hash plus its extension, and
 * the outcome arrives later as a "Success" or "Failure" message to the script object.
 */
package com.prisavo.wae.jsobject.Net;

import com.prisavo.tools.MD5Util;
import com.prisavo.tools.file.SystemStorageUtil;
import com.prisavo.tools.net.DownloadeUtil;
import com.prisavo.wae.WaePersistentJsObject;
import com.prisavo.wae.jsobject.WAE.MessageManager;

import java.io.IOException;

public class Downloader extends WaePersistentJsObject {

    @Override
    protected void init() {
    }

    /**
     * 在flash内部下载文件
     * 
     * @param url
     * @return 如果传入的url为空，或url长度为0，就返回“”,发送出“Failure”消息,否则返回下载后的文件地址,下载成功或者失败发送出“
     *         Success”(下载成功)或者“Failure”(下载失败)
     *         的消息,消息内容是：下载的url：String类型,下载后的地址：String类型
     */
    public String downloadToSharedInnerFlash(final String url) {
        System.out.println("downloadToSharedInnerFlash url is :" + url);
        String savepath;
        if (url != null && url.trim().length() > 0) {
            final String dirName = SystemStorageUtil.getSystemStorageUtil(view.activity)
                    .getRootFile() + DOWNLOAD_FOLDER_NAME;
            // The same URL always maps to the same file name, so repeated calls for one URL target
            // one file.
            final String filename = MD5Util.getMD5Str(url) + getSuffix(url);
            savepath = dirName + "/" + filename;
            // The path is returned before the download runs, so callers must wait for the message
            // before reading the file.
            view.activity.application.threadPool.execute(new Runnable(){
                public void run() {
                    try {
                        DownloadeUtil.download(view.activity,url, dirName, filename, true);
                        MessageManager.sendMessage(view, objectId, "Success", url, savepath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        MessageManager.sendMessage(view, objectId, "Failure", url, savepath);
                    }
                }
            });
        } else {
            // A null or blank URL gets an immediate "Failure" with empty url and path, and no
            // download is queued.
            MessageManager.sendMessage(view, objectId, "Failure", "", "");
            return "";
        }
        return savepath;
    }

    private static final String DOWNLOAD_FOLDER_NAME = "/sharedDownload";

    private String getSuffix(String url) {
        int index = url.lastIndexOf('.');
        // only a dot in the last path segment starts a suffix
        return index > url.lastIndexOf('/') ? url.substring(index) : "";
    }

}
