/*
 * Hands error details to an external reporting package through an intent with
 * ERROR_HANDLER_ACTION, started for a result, and reports the reply to script. The four public
 * overloads pass null for the values they lack into noticeError, which adds an extra only for each
 * non-null value. The result listener stores any returned extras in Parameters and then sends an
 * ErrorHandlerResult message.
 */
package com.prisavo.wae.jsobject.tools;

import android.content.Intent;
import android.os.Bundle;

import com.prisavo.wae.WaeActivity;
import com.prisavo.wae.WaePersistentJsObject;
import com.prisavo.wae.jsobject.DATA.Parameters;
import com.prisavo.wae.jsobject.WAE.MessageManager;

public class ErrorHandler extends WaePersistentJsObject {

	public static final String ERROR_CODE = "ERROR_CODE_TAG";
	public static final String ERROR_INFO = "ERROR_INFO_TAG";

	public static final String SOURCE_PACKAGE = "SOURCE_PACKAGE_TAG";

	public static final String ERRORPAGE_WIDTH = "ERRORPAGE_WIDTH_TAG";
	public static final String ERRORPAGE_HEIGHT = "ERRORPAGE_HEIGHT_TAG";

	public static final String ERROR_HANDLER_ACTION = "com.prisavo.error.REPORT";

	private static final String HANDLE_ERROR_PACKAGENAME = "com.prisavo.bugreport";

	@Override
	protected void init() {
	}

	public void noticeErrorCode(String errorcode) {
		noticeError(errorcode,null,null,null);
	}
	public void noticeErrorInfo(String errorInfo) {
		noticeError(null,errorInfo,null,null);
	}
	public void noticeErrorCode(String errorcode,String width,String heigth) {
		noticeError(errorcode,null,width,heigth);
	}
	public void noticeErrorInfo(String errorInfo,String width,String heigth) {
		noticeError(null,errorInfo,width,heigth);
	}

	/**
	 * Only one of errorcode and errorInfo is ever set by the public overloads, but width and
	 * height may go with either.
	 */
	private void noticeError(String errorcode,String errorInfo,String width,String heigth){
		Intent errorIntent = new Intent(ERROR_HANDLER_ACTION);
		// The intent is restricted to the one package named by HANDLE_ERROR_PACKAGENAME.
		errorIntent.setPackage(HANDLE_ERROR_PACKAGENAME);
	
		if(errorcode != null){
			int code = 0;
			try {
				// Surrounding spaces are trimmed, so " 404 " gives 404; text such as "abc" throws,
				// the ERROR_CODE extra is left out, and the intent is still sent.
				code = Integer.valueOf(errorcode.trim());
				errorIntent.putExtra(ERROR_CODE, code);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		if(errorInfo != null){
			errorIntent.putExtra(ERROR_INFO, errorInfo);
		}	
		if(width != null){
			try {
				// A width or height that does not parse is left out the same way, without stopping
				// the report.
				errorIntent.putExtra(ERRORPAGE_WIDTH, Integer.valueOf(width.trim()).intValue());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		if(heigth != null){
			try {
				errorIntent.putExtra(ERRORPAGE_HEIGHT, Integer.valueOf(heigth.trim()).intValue());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	
		startErrorReportForResult(errorIntent);
	}
	
	private void startErrorReportForResult(Intent startIntent) {
		this.view.activity.getActivityResult().start(startIntent, new WaeActivity.ActivityResult.ActivityResultListener() {
			@Override
			public void run(int resultCode, Intent data) {
				Bundle bundle = null;
				if (data != null) {
					bundle = data.getExtras();
					// The returned extras are stored in Parameters before script is notified.
					Parameters.addBundle(bundle);
				}

				if (bundle != null) {
					// Bundle.getString returns null when the reply has no RESPONSE_INFO_TAG, so
					// the message may carry null.
					String defaultResultInfo = bundle.getString("RESPONSE_INFO_TAG");
					MessageManager.sendMessage(view, objectId, "ErrorHandlerResult", defaultResultInfo);

				} else {
					// With no returned data, the message is sent without a payload.
					MessageManager.sendMessage(view, objectId, "ErrorHandlerResult");
				}
			}
		});
	}

}
