/*
 * Exercises WaeWebChromeClient's JavaScript dialogs and its progress reporting on a WaeWebView
 * inside a WaeActivity. Alert, confirm and prompt are checked by reading the latest AlertDialog,
 * pressing one of its buttons through answer(), and collecting what each JsResult reports to its
 * ResultReceiver. A prompt whose message is JSON with a numeric imeOptions answers from the editor
 * action of its input field. The progress test makes a second view monitor the first by alias,
 * then checks that progress reaches loadingProgress, the loading bar and the monitor as
 * ProgressChanged events.
 */
package com.prisavo.wae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowJsResult;

@RunWith(RobolectricTestRunner.class)
public class WaeWebChromeClientTest {
	static final String PAGE = WaeActivityTest.PAGE;

	WaeActivity activity;
	LinearLayout layout;
	WaeWebView view;

	@Before
	public void open() {
		activity = Robolectric.buildActivity(WaeActivity.class).setup().get();
		layout = new LinearLayout(activity);
		activity.setContentView(layout);
		view = activity.startWebView(layout, PAGE);
		Host.idle(100);
	}

	/** the dialog on screen: its text, then the person presses a button */
	static String answer(int button) {
		// Reads the message before clicking, then idles 40 ms so that the result callback can run.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String text = shadowOf(dialog).getMessage().toString();
		dialog.getButton(button).performClick();
		Host.idle(40);
		return text;
	}

	@Test
	public void alertConfirmAndPromptShowDialogsAndReturnTheAnswer() {
		final List<String> results = new ArrayList<String>();
		JsResult.ResultReceiver page = new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult result) {
				// Each completion records the confirm flag and, for a prompt, the text that was
				// entered.
				results.add(result.getResult()
						+ (result instanceof JsPromptResult ? " " + ((JsPromptResult) result).getStringResult() : ""));
			}
		};
		// no and none are kept so that their cancel state can be checked after the neutral button
		// is pressed.
		JsResult no = new JsResult(page);
		JsPromptResult none = new JsPromptResult(page);
		WaeWebChromeClient chrome = view.waeWebChromeClient;
		assertTrue(chrome.onJsAlert(view, PAGE, "Hello", new JsResult(page)));
		assertEquals("Hello", answer(DialogInterface.BUTTON_POSITIVE));
		chrome.onJsConfirm(view, PAGE, "Sure?", new JsResult(page));
		assertEquals("Sure?", answer(DialogInterface.BUTTON_POSITIVE));
		chrome.onJsConfirm(view, PAGE, "Sure?", no);
		// The neutral button cancels, so this confirm adds nothing to results; that is why three
		// entries are expected, not four.
		answer(DialogInterface.BUTTON_NEUTRAL);
		chrome.onJsPrompt(view, PAGE, "Name?", "guest", new JsPromptResult(page));
		// The prompt's view is its EditText, filled in with the default value.
		EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("guest", input.getText().toString());
		input.setText("Ann");
		assertEquals("Name?", answer(DialogInterface.BUTTON_POSITIVE));
		chrome.onJsPrompt(view, PAGE, "Name?", "guest", none);
		answer(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(Arrays.asList("true", "true", "true Ann"), results);
		// (Robolectric's JsResult notes a cancel instead of answering the page)
		assertTrue(Shadow.<ShadowJsResult> extract(no).wasCancelled());
		assertTrue(Shadow.<ShadowJsResult> extract(none).wasCancelled());
	}

	@Test
	public void promptWithImeOptionsAnswersOnceOnSearchAndBadOptionsGetButtons() {
		final List<String> results = new ArrayList<String>();
		JsPromptResult searched = new JsPromptResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult result) {
				results.add(((JsPromptResult) result).getStringResult());
			}
		});
		// imeOptions 3 is the value of IME_ACTION_SEARCH, so the editor action alone answers with
		// the field's text, once and without a cancel.
		view.waeWebChromeClient.onJsPrompt(view, PAGE, "{\"title\":\"Find\",\"imeOptions\":\"3\"}", "tv", searched);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Host.idle(40);
		assertEquals(Arrays.asList("tv"), results);
		assertFalse(Shadow.<ShadowJsResult> extract(searched).wasCancelled());

		// A non-numeric imeOptions still gets a dialog with buttons, and its message is the whole
		// JSON string.
		String bad = "{\"title\":\"Find\",\"imeOptions\":\"search\"}";
		view.waeWebChromeClient.onJsPrompt(view, PAGE, bad, "tv", searched);
		assertEquals(bad, answer(DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void progressReachesTheLoadingBarAndTheViewsThatMonitorIt() {
		// A second view in the same layout acts as the monitoring page.
		WaeWebView popup = activity.startWebView(layout, PAGE);
		Host.idle(100);
		// The main view names itself main, and the popup's alias object must answer true when it
		// starts monitoring that name.
		Host.js(view, "WAE.Alias", "setAlias", "main");
		int monitor = Host.create(popup, "WAE.Alias");
		assertEquals("true", Host.call(popup, monitor, "monitorSpecifixWebView", "main"));
		// A horizontal bar is set directly so that its progress and visibility can be read; the
		// popup's scripts are read once and discarded before any progress is sent.
		view.loadingBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		Host.scripts(popup);

		// 42 goes into the field and the bar, makes the bar visible, and reaches the monitor as a
		// quoted string argument.
		view.waeWebChromeClient.onProgressChanged(view, 42);
		assertEquals(42, view.loadingProgress);
		assertEquals(42, view.loadingBar.getProgress());
		assertEquals(View.VISIBLE, view.loadingBar.getVisibility());
		assertEquals(Arrays.asList(monitor + " ProgressChanged [\"42\"]"), Host.events(popup));

		// A full load ends at 100, which hides the bar; contains is used because the monitor may
		// also get values reported on the way.
		view.loadUrl(PAGE + "?next");
		Host.idle(100);
		assertEquals(100, view.loadingProgress);
		assertEquals(View.GONE, view.loadingBar.getVisibility());
		assertTrue(Host.events(popup).contains(monitor + " ProgressChanged [\"100\"]"));
	}
}
