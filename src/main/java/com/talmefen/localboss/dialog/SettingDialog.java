/*
 * Wraps an AlertDialog builder offering two network choices and shows a message as a system alert
 * window, so it can appear outside an activity. Each button calls the matching OnChoiceItemInf
 * method when a listener was given, then dismisses the dialog.
 */
package com.talmefen.localboss.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

@SuppressLint("ParserError")
public class SettingDialog {
	
	Context mContext;
	AlertDialog.Builder builder;
	AlertDialog dialog;
	OnChoiceItemInf mItemInf;
	public SettingDialog(Context context,OnChoiceItemInf itemInf) {
		mContext=context;
		mItemInf = itemInf;
		initDialog();
	}
	private void initDialog(){
		builder=new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setNegativeButton("使用有线网络", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mItemInf!=null){
					mItemInf.onNegativeButton(dialog);
				}
				if(dialog!=null){
					dialog.dismiss();
				}
			}
		});
		builder.setPositiveButton("检查无线设置", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mItemInf!=null){
					mItemInf.onPositiveButton(dialog);
				}
				if(dialog!=null){
					dialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Each call sets the message and creates a new dialog from the shared builder, replacing the
	 * stored reference, so earlier dialogs are no longer tracked.
	 */
	public void toast(String msg){
		builder.setMessage(msg);
		dialog=builder.create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
	public interface OnChoiceItemInf{
		void onPositiveButton(DialogInterface dialog);
		void onNegativeButton(DialogInterface dialog);
	}

}
