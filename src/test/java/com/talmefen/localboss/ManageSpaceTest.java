/*
 * Checks the password screen. The right password deletes the app's data directory and kills the
 * own process. A blank or wrong password is refused with a toast, the field is emptied and nothing
 * is deleted. A password stored under ManageSpace.SYSTEM_PWD takes the place of the resource
 * default.
 */
package com.talmefen.localboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Process;
import android.widget.Button;
import android.widget.EditText;

import com.prisavo.db.domain.DataParams;
import com.prisavo.db.server.DataParamsServiceBean;
import com.prisavo.localboss.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManageSpaceTest {
	final Application app = RuntimeEnvironment.getApplication();
	final File dataDir = new File(app.getApplicationInfo().dataDir);

	EditText field;
	Button confirm;

	/**
	 * Each open builds a new activity and repoints the field and button at it.
	 */
	void open() {
		ManageSpace a = Robolectric.buildActivity(ManageSpace.class).setup().get();
		field = (EditText) a.findViewById(R.id.etPwd);
		confirm = (Button) a.findViewById(R.id.btnConfirm);
	}

	void enter(String pwd) {
		field.setText(pwd);
		confirm.performClick();
	}

	@Test
	public void rightPasswordDeletesTheAppDataAndEndsTheProcess() {
		assertTrue(dataDir.isDirectory());
		open();
		enter(app.getString(R.string.pwd));
		assertFalse(dataDir.exists());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void emptyOrWrongPasswordIsRefusedAndTheStoredOneCounts() {
		new DataParamsServiceBean(app).save(new DataParams(ManageSpace.SYSTEM_PWD, "4321"));
		open();
		// A single space is refused as empty, so the input is trimmed before the check.
		enter(" ");
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		// Once a password is stored, the resource password is refused.
		enter(app.getString(R.string.pwd));
		assertEquals("密码不正确，请重新输入！", ShadowToast.getTextOfLatestToast());
		assertEquals("", field.getText().toString());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(dataDir.exists());
		enter("4321");
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
