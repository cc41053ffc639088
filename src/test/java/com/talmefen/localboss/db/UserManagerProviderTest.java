/*
 * Tests a user content provider at AUTHORITY under Robolectric by querying it the way another app
 * would. query makes the ContentResolver call on a new thread and joins it, so the provider is not
 * called on the test's own thread. The login path takes a user name and password as selection
 * arguments. Its outcome is read afterwards from preferences through pref and from toasts through
 * ShadowToast, and untilToast and untilUserId pass those checks to Host.until instead of asserting
 * once. The showdialog tests query from a separate caller thread, because that query only ends
 * once the UserLoginDialog is closed, while the test thread drives the dialog. Each test calls
 * Host.start first.
 */
package com.talmefen.localboss.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.prisavo.db.domain.DataParams;
import com.prisavo.db.server.DataParamsServiceBean;
import com.prisavo.localboss.R;
import com.prisavo.wae.Host;
import com.talmefen.localboss.UserManager;
import com.talmefen.localboss.dialog.UserLoginDialog;
import com.talmefen.localboss.utils.PreferencesManager;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserManagerProviderTest {
	static final String AUTHORITY = "content://com.talmefen.db.localboss.user.providers/";

	final Application app = RuntimeEnvironment.getApplication();

	/** another app's query: it arrives on a binder thread of the app */
	Cursor query(final String path, final String... args) throws InterruptedException {
		// A one-element array lets the anonymous Runnable hand the cursor back, since a captured
		// local must be final.
		final Cursor[] cursor = new Cursor[1];
		Thread binder = new Thread(new Runnable() {
			public void run() {
				// args go in as selectionArgs; projection, selection and sort order are all null.
				cursor[0] = app.getContentResolver().query(Uri.parse(AUTHORITY + path), null, null, args, null);
			}
		});
		binder.start();
		// join makes sure the thread has finished before the cursor is read; if the call threw
		// inside the thread, cursor[0] is still null.
		binder.join();
		return cursor[0];
	}

	String pref(String key) {
		// The null default tells a key never written (null) from one cleared to "", which the
		// no-answer test relies on.
		return PreferencesManager.getString(app, key, null);
	}

	void untilToast(final int text) throws Exception {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(app.getString(text));
			}
		}, 10000);
	}

	/** the user id is the last value a login writes */
	void untilUserId(final String id) throws Exception {
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// Calling equals on id means an unset preference gives false rather than a
				// NullPointerException.
				return id.equals(pref(UserManager.LOGIN_USERID));
			}
		}, 10000);
	}

	@Test
	public void loginStoresTheAccountAndARefusalClearsIt() throws Exception {
		Host.start();
		// The returned cursor is ignored; the result is read from preferences and toasts.
		query("login", "test", "test123");
		untilUserId("10001");
		untilToast(R.string.login_success);
		assertEquals("test", pref(UserManager.LOGIN_USERNAME));
		assertEquals("test123", pref(UserManager.LOGIN_PWD));

		query("login", "test", "wrong");
		// A refused login writes "" rather than removing the id, so this waits for "", which a
		// null preference would never match.
		untilUserId("");
		untilToast(R.string.login_false);
		assertEquals("", pref(UserManager.LOGIN_USERNAME));
		assertEquals("", pref(UserManager.LOGIN_PWD));
	}

	@Test
	public void loginWithoutAnswerOnlyToasts() throws Exception {
		Host.start();
		// the login server set in the data store, where nothing answers
		new DataParamsServiceBean(app).save(new DataParams(UserManager.KEY_LOGIN_SERVER, "http://127.0.0.1:1/"));
		query("login", "test", "test123");
		untilToast(R.string.net_connect_error);
		// Null means no login value was written at all, unlike a refusal, which writes "".
		assertNull(pref(UserManager.LOGIN_USERID));
	}

	@Test
	public void showDialogReturnsTheLoginOfWhatThePersonTyped() throws Exception {
		Host.start();
		final String[] result = new String[1];
		// The query blocks until the dialog closes, so it runs on this caller thread, and query
		// itself starts one more thread for the provider call.
		Thread caller = new Thread(new Runnable() {
			public void run() {
				try {
					Cursor c = query("showdialog");
					// "<empty>" marks a cursor with no row, so a failed assertion can tell that
					// case from a null result.
					result[0] = c.moveToFirst() ? c.getString(0) : "<empty>";
				} catch (InterruptedException e) {
					result[0] = e.toString();
				}
			}
		});
		caller.start();
		// The dialog's views are touched only once it is both the latest dialog and showing.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d instanceof UserLoginDialog && d.isShowing();
			}
		}, 5000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Button ok = (Button) dialog.findViewById(R.id.bt_ok);
		((EditText) dialog.findViewById(R.id.et_name)).setText("demo");
		ok.performClick();
		// With only the name filled, OK shows user_null_error and the dialog stays open.
		assertTrue(ShadowToast.showedToast(app.getString(R.string.user_null_error)));
		assertTrue(dialog.isShowing());

		((EditText) dialog.findViewById(R.id.et_pwd)).setText("demo456");
		ok.performClick();
		// join waits at most 10000 ms; if the caller has not finished, result[0] stays null and
		// the next assertion fails.
		caller.join(10000);
		assertEquals("1", result[0]);
		assertEquals("10002", pref(UserManager.LOGIN_USERID));
	}

	@Test
	public void showDialogClosedByCancelOrBackReturnsNoRow() throws Exception {
		Host.start();
		// The first pass closes the dialog with Cancel, the second with the Back key.
		for (final boolean back : new boolean[] { false, true }) {
			// A fresh array and thread for each pass keep the second pass from seeing the first
			// pass's cursor.
			final Cursor[] c = new Cursor[1];
			final Thread caller = new Thread(new Runnable() {
				public void run() {
					try {
						c[0] = query("showdialog");
					} catch (InterruptedException e) {
					}
				}
			});
			caller.start();
			Host.until(new Callable<Boolean>() {
				public Boolean call() {
					return Host.dialog() instanceof UserLoginDialog;
				}
			}, 5000);
			if (back) {
				Host.press(KeyEvent.KEYCODE_BACK);
			} else {
				Host.dialog().findViewById(R.id.bt_cancel).performClick();
			}
			// The caller thread ends only when its query has returned.
			Host.until(new Callable<Boolean>() {
				public Boolean call() {
					return !caller.isAlive();
				}
			}, 5000);
			// Closing the dialog gives a cursor with no rows, not null; a null c[0] would throw
			// here.
			assertEquals(0, c[0].getCount());
		}
	}
}
