/*
 * Checks that the error handler starts a report activity for result, with a fixed action and
 * package. The error code and page size go in as int extras, and an info text goes in as a string
 * extra. The answer reaches the page as an ErrorHandlerResult event and is also stored in
 * DATA.Parameters. A code that is not a number is left out of the intent. A cancelled answer with
 * no data gives an event with no arguments.
 */
package com.prisavo.wae.jsobject.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.prisavo.wae.Host;
import com.prisavo.wae.WaeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ErrorHandlerTest {

	@Test
	public void reportsAnErrorAndHandsTheAnswerToThePage() throws Exception {
		WaeWebView view = Host.startPage();
		Host.scripts(view);
		int id = Host.create(view, "tools.ErrorHandler");
		// The three strings are parsed to ints, so the extras read back as 404, 800 and 600.
		Host.call(view, id, "noticeErrorCode", "404", "800", "600");
		ShadowActivity activity = shadowOf(view.activity);
		Intent report = activity.getNextStartedActivityForResult().intent;
		assertEquals("com.prisavo.error.REPORT", report.getAction());
		assertEquals("com.prisavo.bugreport", report.getPackage());
		assertEquals("404 800 600", report.getIntExtra("ERROR_CODE_TAG", 0) + " " + report.getIntExtra("ERRORPAGE_WIDTH_TAG", 0) + " "
				+ report.getIntExtra("ERRORPAGE_HEIGHT_TAG", 0));
		// receiveResult hands the answer to the activity's result callback, as a finished report
		// activity would.
		activity.receiveResult(report, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_INFO_TAG", "reported"));
		Host.idle(100);
		assertEquals("[" + id + " ErrorHandlerResult [\"reported\"]]", Host.events(view).toString());
		// The answer is stored under the same key it arrived with.
		assertEquals("reported", Host.js(view, "DATA.Parameters", "get", "RESPONSE_INFO_TAG"));

		// an info and a code that is no number; an answer without data
		Host.call(view, id, "noticeErrorInfo", "disk full");
		report = activity.getNextStartedActivityForResult().intent;
		assertEquals("disk full", report.getStringExtra("ERROR_INFO_TAG"));
		Host.call(view, id, "noticeErrorCode", "E1");
		report = activity.getNextStartedActivityForResult().intent;
		// "E1" cannot be parsed, so no code extra is put at all.
		assertFalse(report.hasExtra("ERROR_CODE_TAG"));
		activity.receiveResult(report, Activity.RESULT_CANCELED, null);
		Host.idle(100);
		assertEquals("[" + id + " ErrorHandlerResult []]", Host.events(view).toString());
	}
}
