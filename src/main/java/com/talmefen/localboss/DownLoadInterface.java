/*
 * Success/error callback that GetService passes on to DataService.sendRequest.
 */
package com.talmefen.localboss;

/**
 * 定义系统回调接口
 */
public interface DownLoadInterface {
	public void onSuccess();
	public void onError();
}
