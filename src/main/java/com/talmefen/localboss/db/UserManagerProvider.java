/*
 * Exposes login to other apps through query. The login path passes the first two selectionArgs to
 * UserManager.Login as user name and password; the showdialog path shows UserLoginDialog and
 * blocks the calling thread until the user completes or cancels it. Both return a one-column key
 * cursor, which holds a row only when the dialog reports completion.
 */
package com.talmefen.localboss.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.talmefen.localboss.UserManager;
import com.talmefen.localboss.dialog.UserLoginDialog;

import java.util.concurrent.CountDownLatch;

public class UserManagerProvider extends ContentProvider {
	private static final int LOGIN =1;
	private static final int SHOW_LOGIN_DIALOG = 2;		
	
	private static UriMatcher MATCH = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the provider, so
	 * the posted dialog runs there, not on the querying thread.
	 */
	private Handler mHandler = new Handler();
	
	static{
		MATCH.addURI("com.talmefen.db.localboss.user.providers", "login", LOGIN);
		MATCH.addURI("com.talmefen.db.localboss.user.providers", "showdialog",
				SHOW_LOGIN_DIALOG);
	}
	
	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String[] Keys = new String[]{"key"};
		MatrixCursor cursor = new MatrixCursor(Keys);
		switch (MATCH.match(uri)) {
			case LOGIN:
				UserManager manager = new UserManager(getContext());
				// selectionArgs must hold at least two entries; the login result is not written
				// into the returned cursor.
				String userName = selectionArgs[0];
				String pwd = selectionArgs[1];
				manager.Login(userName, pwd);
			break;
			case SHOW_LOGIN_DIALOG:
				Log.i("UserManagerProvider", "query showdialog");
				// Released once, either by the completion callback after it adds the return code
				// row or by cancellation, which leaves the cursor empty.
				final CountDownLatch downLath = new CountDownLatch(1);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						UserLoginDialog loginDialog = new UserLoginDialog(getContext());
						loginDialog.setOnRequestCompleteListener(new UserManager.OnRequestComplete() {
							
							@Override
							public void onComplete(String returnCode, String userId) {
								cursor.addRow(new String[]{returnCode});
								downLath.countDown();
							}
						});
						loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								downLath.countDown();
							}
						});
						loginDialog.show();
					}
				}, 1);
				
				
				try {
					// The dialog runs on the handler's thread, so this wait relies on query being
					// called from a different thread.
					downLath.await();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;

		default:
			break;
		}
		
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
