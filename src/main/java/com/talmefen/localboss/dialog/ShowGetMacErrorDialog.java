/*
 * Shows a message in a system alert dialog with one confirm button that calls the optional
 * listener and then dismisses the dialog.
 */
package com.talmefen.localboss.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

public class ShowGetMacErrorDialog {
	
	Context mContext;
	AlertDialog.Builder builder;
	AlertDialog dialog;
	OnChoiceItemInf mItemInf;
	public ShowGetMacErrorDialog(Context context,OnChoiceItemInf itemInf) {
		mContext=context;
		initDialog();
		// Assigning the listener after initDialog still works because the click handler reads
		// mItemInf only when the button is pressed.
		this.mItemInf=itemInf;
	}
	private void initDialog(){
		builder=new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mItemInf!=null){
					mItemInf.onButtonClick(dialog);
				}
				if(dialog!=null){
					dialog.dismiss();
				}
			}
		});
	}
	
	public void toast(String msg){
		builder.setMessage(msg);
		dialog=builder.create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
	public interface OnChoiceItemInf{
		void onButtonClick(DialogInterface dialog);
	}

}
