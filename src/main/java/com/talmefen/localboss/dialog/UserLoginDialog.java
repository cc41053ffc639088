/*
 * A login dialog shown as a system alert window: the confirm button requires a non-empty name and
 * password, hands them to UserManager.Login and dismisses, while the cancel button cancels the
 * dialog. Callers learn the login result through the listener given to
 * setOnRequestCompleteListener, which is passed on to this dialog's UserManager. Enter key presses
 * are turned into D-pad center presses.
 */
package com.talmefen.localboss.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talmefen.localboss.UserManager;
import com.talmefen.localboss.utils.KeyboardManager;
import com.prisavo.localboss.R;

public class UserLoginDialog extends Dialog {
    Button bt_ok , bt_cancel;
    EditText et_name ,et_pwd;
    Context mContext ; 
    
    private UserManager userManager;
    private UserManager.OnRequestComplete onComplete=null; 
    public UserLoginDialog(Context context, int theme) {
        super(context, theme);

    }

    public UserLoginDialog(Context context, boolean cancelable,
                    DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    /**
     * Only this constructor sets the window type, creates the UserManager and builds the layout
     * and buttons; the other two leave userManager null, so setOnRequestCompleteListener works
     * only on dialogs built here.
     */
    public UserLoginDialog(Context context) {
        super(context,R.style.player_pwd_dialogbg);
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mContext = context;
        userManager = new UserManager(mContext);
        setContentView(R.layout.user_login);
        init();
    
    }


    private void init () {
        bt_ok = (Button) findViewById(R.id.bt_ok);
        bt_cancel = (Button) findViewById(R.id.bt_cancel);
        et_name = (EditText) findViewById(R.id.et_name);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        
        bt_ok.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String userName = et_name.getText().toString();
                String userpwd = et_pwd.getText().toString();
                // An empty name or password shows an error toast and keeps the dialog open.
                if("".equals(userpwd) || "".equals(userName)){
                    Toast.makeText(mContext, mContext.getString(R.string.user_null_error), Toast.LENGTH_LONG).show();
                }else{
                    Log.i("UserLoginDialog", "Login userManager is "+userManager);
                    userManager.Login(userName, userpwd);
                    UserLoginDialog.this.dismiss();
                }
            }
        });
        
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // cancel rather than dismiss, so a registered OnCancelListener is notified.
                UserLoginDialog.this.cancel();
                
            }
        });

}
    public void setOnRequestCompleteListener(UserManager.OnRequestComplete listener){
    	Log.i("UserLoginDialog", "setOnRequestCompleteListener userManager is "+userManager+">> listener "+listener);
        onComplete = listener;
        // The listener goes to the same UserManager the confirm button logs in through.
        userManager.setOnRequestCompleteListener(onComplete);
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        Log.i("resetDialog", "dispatchKeyEvent keycode = " + keyCode);
        // 绑定数字键盘的enter回车键。
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // 非系统键盘的回车push.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Only key-down sends the center key, so one Enter press gives one center press,
                // while both down and up Enter events are consumed here.
                KeyboardManager.sendKeyCode(KeyEvent.KEYCODE_DPAD_CENTER);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    
    @Override
    public void show() {
        // Skips the call when the dialog is already visible, so it is never shown twice.
        if (isShowing() == false)
            super.show();
    }
}
