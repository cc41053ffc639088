/*
 * Password-gated screen that wipes the app's data directory and ends the process. Confirm compares
 * the trimmed input with the SYSTEM_PWD value from GlobalDataParamsDAO, or with the R.string.pwd
 * resource when none is stored. Cancel closes the screen.
 */
package com.talmefen.localboss;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talmefen.localboss.utils.DeleteDirAndFile;
import com.prisavo.db.dao.GlobalDataParamsDAO;
import com.prisavo.db.domain.DataParams;
import com.prisavo.localboss.R;

import java.io.File;

/**
 * 空间管理
 */
public class ManageSpace extends Activity implements View.OnClickListener {
	public static final String SYSTEM_PWD = "SYSTEM_PWD";
	private EditText etPwd;
	private Button btnConfirm;
	private Button btnCancel;
	private File[] childfiles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.managespace);
		setupView();
	}

	private void setupView() {
		etPwd = (EditText) findViewById(R.id.etPwd);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
	}

	/**
	 * Falls back to the resource password when there is no row or its value is null.
	 */
	private String getSystemPwd() {
		String sysPwd = null;
		DataParams params = GlobalDataParamsDAO.getGlobalDataParamsDAO(this)
				.find(SYSTEM_PWD);
		if (params != null) {
			sysPwd = params.value;
		}
		if (sysPwd == null) {
			sysPwd = getString(R.string.pwd);
		}
		return sysPwd;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btnConfirm) {
			// Trimmed, so input with surrounding spaces still matches the stored password.
			String pwd = etPwd.getText().toString().trim();
			// Empty input is rejected before the stored password is read.
			if ("".equals(pwd) || pwd == null) {
				Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			String sysPwd = getSystemPwd();
			if (sysPwd.equals(pwd)) {
				// 删除应用数据目录并结束进程
				ApplicationInfo info = getApplicationInfo();
				String pakpath = info.dataDir;
				// The whole dataDir is deleted before the process is killed, so nothing in memory
				// outlives the removed files.
				DeleteDirAndFile.deleteDir(pakpath);

				int pid = android.os.Process.myPid();

				android.os.Process.killProcess(pid);
			} else {
				Toast.makeText(this, "密码不正确，请重新输入！", Toast.LENGTH_SHORT)
						.show();
				// On a mismatch the field is cleared for another try.
				etPwd.setText("");
				return;
			}
		} else {
			// Any other registered click, which here is only Cancel, closes the screen.
			finish();

		}
	}
}
