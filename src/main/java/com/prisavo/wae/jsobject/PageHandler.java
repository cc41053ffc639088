/*
 * Gives page script control over back navigation in the hosting web view, through a one-step back
 * URL override and prefix-based jumps to earlier history entries.
 */
package com.prisavo.wae.jsobject;

import android.webkit.WebBackForwardList;

import com.prisavo.wae.WaeAbstractJsObject;

/**
 * 历史页面的页面处理函数
 *
 */
public class PageHandler extends WaeAbstractJsObject{

	@Override
	protected void init() {
		
	}
	
    public void setBackPage(String url){
		view.setOneBackStepUrl(url);
	}
	
	public void removeBackPage(){ 
	    view.setOneBackStepUrl(null);
	}
	
	/**
	* 在历史记录中向前查找url以pURL开头的页面，找到则调用goBackOrForward()退回到该页面，
	* 找不到则调用loadUrl()直接加载pURL。
	*@param pURL：要导航到的页面的url地址
	*/
	public void loadUrlInHistory(String pURL) {
		// Only entries before the current one are searched, nearest first. With current index 3
		// and a match at index 1, i=2 misses (steps becomes -2) and i=1 matches, so it calls
		// goBackOrForward(-2). A null pURL skips the search.
		int steps = -1;
		WebBackForwardList webList = view.copyBackForwardList();
		if (pURL != null) {
			for (int i = webList.getCurrentIndex() - 1; i >= 0; i--) {
				System.out.println("loadUrlInHistory:" + webList.getItemAtIndex(i).getUrl());
				if (webList.getItemAtIndex(i).getUrl().startsWith(pURL)) {
					view.goBackOrForward(steps);
					return;
				} else
					steps--;
			}
		}
		view.loadUrl(pURL);
	}
}
