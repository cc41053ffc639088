/*
 * Drives the app by hand inside Robolectric. main hands the class to JUnitCore so that run, its
 * only test, gets the sandbox; run opens the portal page through Host, then reads stdin one line
 * at a time. Each line is split by words and dispatched by command to a helper that plays a remote
 * key, a page's bridge call, a link, a page dialog, another app's provider query, a click or
 * typing. After each command the main looper idles 300 ms and report prints what changed. report
 * keeps counters and sets across calls so that toasts, broadcasts and dialogs already printed are
 * not printed again.
 */
package com.prisavo.wae.cloud.superlive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavo.wae.Host;
import com.prisavo.wae.WaeSettings;
import com.prisavo.wae.WaeWebView;
import com.prisavo.wae.WebViewEngine;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start (README): the app as a person uses it, inside Robolectric. It starts the stand-in
 * server and StartActivity, does the host's part (Host) and reads one command a line from stdin,
 * printing after each what the app did. Not a test: main() runs it through JUnitCore to get
 * Robolectric's sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	/**
	 * Printed once at start and again for any command name that command does not know.
	 */
	static final String HELP = "commands: key CODE|NAME, js OBJECT METHOD ARGS..., link URL, jsdialog alert|confirm|prompt TEXT,"
			+ " query URI [SELECTION|- [ARGS...]], open CLASS, click ID|TEXT, type ID|- TEXT, boot, wait MS, shot FILE, screen, quit";
	/**
	 * Keys are "viewID/objectName" and values the bridge object ids from Host.create, so js reuses
	 * one object per view and name instead of creating one per call.
	 */
	final Map<String, Integer> objects = new HashMap<String, Integer>();
	/**
	 * Dialogs seen showing; report prints "dialog:" when one is added and "dialog closed" when a
	 * member stops showing.
	 */
	final Set<Dialog> dialogs = new HashSet<Dialog>();
	/**
	 * Each query runs on its own pool thread, so a provider that blocks until the app's UI answers
	 * does not stop the command loop.
	 */
	final ExecutorService queries = Executors.newCachedThreadPool();
	/**
	 * Futures of submitted queries; report prints and removes the finished ones.
	 */
	final List<Future<String>> pending = new ArrayList<Future<String>>();
	/** the page's dialogs not answered yet (Robolectric's cancel() does not call the receiver) */
	final List<JsResult> jsResults = new ArrayList<JsResult>();
	/**
	 * Indexes of the next unreported entries in Robolectric's toast and broadcast lists, which
	 * only grow; report advances them past what it prints.
	 */
	int toasts = 0;
	int broadcasts = 0;
	/**
	 * Both are set at the start of run; report, ended and view read start's views, application and
	 * finishing state.
	 */
	Application app;
	StartActivity start;

	/**
	 * Failure traces are printed first; the exit code is 0 when run passed and 1 otherwise.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Host.startPage returns the portal's WaeWebView, whose activity is the StartActivity
		// whose views and sounds report reads.
		start = (StartActivity) Host.startPage().activity;
		report();
		System.out.println(HELP);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		// ended() is checked before each read, so once the app has been killed or its start
		// activity is finishing, no further line is read.
		while (!ended() && (line = in.readLine()) != null) {
			List<String> words = words(line);
			// Blank lines are skipped without an echo or a report.
			if (words.isEmpty()) {
				continue;
			}
			// quit leaves the loop without running a command or a report.
			if (words.get(0).equals("quit")) {
				break;
			}
			System.out.println("> " + line);
			try {
				// A missing argument throws IndexOutOfBoundsException from command; it is printed
				// like any other exception and the loop carries on.
				command(words.get(0), words.subList(1, words.size()));
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
			// The 300 ms of idling lets posted work such as page callbacks, dialogs and toasts
			// happen before report looks for them.
			Host.idle(300);
			report();
		}
		System.out.println(ended() ? "the app has ended" : "bye");
	}

	/**
	 * Arguments are read by position with no count check, so a command with too few words fails
	 * with an exception that run prints.
	 */
	void command(String name, List<String> args) throws Exception {
		if (name.equals("key")) {
			key(args.get(0));
		} else if (name.equals("js")) {
			js(args.get(0), args.get(1), args.subList(2, args.size()));
		} else if (name.equals("link")) {
			WaeWebView view = view();
			// As a device's engine does for a link, the app's client is asked first; only when it
			// returns false does the engine navigate, recording the page and running the load
			// callbacks.
			if (!view.waeWebViewClient.shouldOverrideUrlLoading(view, args.get(0))) {
				Shadow.<WebViewEngine> extract(view).open(args.get(0));
			}
		} else if (name.equals("jsdialog")) {
			jsdialog(args.get(0), join(args.subList(1, args.size())));
		} else if (name.equals("query")) {
			query(args);
		} else if (name.equals("open")) {
			// The class is loaded by its full name; a class that is not an Activity fails the
			// asSubclass cast.
			Robolectric.buildActivity(Class.forName(args.get(0)).asSubclass(Activity.class)).setup();
		} else if (name.equals("click")) {
			click(find(args.get(0)));
		} else if (name.equals("type")) {
			// "-" picks the first EditText of the top window, for a field with no id such as a
			// page prompt's.
			EditText field = (EditText) (args.get(0).equals("-") ? firstField(window()) : find(args.get(0)));
			field.setText(join(args.subList(1, args.size())));
		} else if (name.equals("boot")) {
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		} else if (name.equals("wait")) {
			Host.idle(Long.parseLong(args.get(0)));
		} else if (name.equals("shot")) {
			shot(args.get(0));
		} else if (name.equals("screen")) {
			// Prints the visible texts of the top window, a showing dialog if Host has one, else
			// the top activity.
			for (String text : texts(window(), new ArrayList<String>())) {
				System.out.println("  " + text);
			}
		} else {
			System.out.println(HELP);
		}
	}

	/** a remote-control key, by its number or its name */
	void key(String code) {
		// All-digit input is taken as the key code itself; any other name gets the KEYCODE_ prefix
		// unless it already has it, so "BACK" and "KEYCODE_BACK" both give KeyEvent.KEYCODE_BACK.
		Host.press(code.matches("\\d+") ? Integer.parseInt(code)
				: KeyEvent.keyCodeFromString(code.startsWith("KEYCODE_") ? code : "KEYCODE_" + code));
	}

	/** the page's call: one object per name and page, as a page keeps it in a variable */
	void js(String object, String method, List<String> args) {
		WaeWebView view = view();
		// The view's id is part of the key, so two views calling the same object name get separate
		// objects.
		String key = view.getViewID() + "/" + object;
		Integer id = objects.get(key);
		// A cached id is kept only while that object still answers getObjectId with its own id;
		// otherwise, as on first use, a new object is created and cached.
		if (id == null || !view.jsObjectHelper._callS(id, "getObjectId", new String[0]).equals(String.valueOf(id))) {
			id = Host.create(view, object);
			objects.put(key, id);
		}
		// Every argument goes to the page object as a string, as the page's bridge passes them;
		// the return value is printed as it comes back.
		System.out.println("returned: " + Host.call(view, id, method, args.toArray(new String[0])));
	}

	/** the page's alert, confirm or prompt, through the view's chrome client; the answer is reported */
	void jsdialog(final String type, String text) {
		WaeWebView view = view();
		// Runs when the dialog is answered through the result: prints confirm or cancel, adds the
		// typed text for a prompt, and drops the result so report does not also print it as
		// cancelled.
		JsResult.ResultReceiver receiver = new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult result) {
				String answer = result.getResult() ? "confirm" : "cancel";
				if (type.equals("prompt")) {
					answer += " " + ((JsPromptResult) result).getStringResult();
				}
				System.out.println("page's " + type + " answered: " + answer);
				jsResults.remove(result);
			}
		};
		// A JsPromptResult is used for all three types, which is what lets the receiver cast to it
		// when the type is prompt.
		JsPromptResult result = new JsPromptResult(receiver);
		jsResults.add(result);
		if (type.equals("alert")) {
			view.waeWebChromeClient.onJsAlert(view, view.getUrl(), text, result);
		} else if (type.equals("confirm")) {
			view.waeWebChromeClient.onJsConfirm(view, view.getUrl(), text, result);
		} else {
			// Any type other than alert or confirm is treated as a prompt with an empty default
			// value.
			view.waeWebChromeClient.onJsPrompt(view, view.getUrl(), text, "", result);
		}
	}

	/** another app reads a provider; a query that waits for the person keeps waiting in the background */
	void query(List<String> args) throws Exception {
		final Uri uri = Uri.parse(args.get(0));
		// A second word of "-" or no second word means no selection; every word after the second
		// is a selection argument.
		final String selection = args.size() > 1 && !args.get(1).equals("-") ? args.get(1) : null;
		final String[] selectionArgs = args.size() > 2 ? args.subList(2, args.size()).toArray(new String[0]) : null;
		final ContentResolver resolver = app.getContentResolver();
		pending.add(queries.submit(new Callable<String>() {
			public String call() {
				Cursor c;
				try {
					c = resolver.query(uri, null, selection, selectionArgs, null);
				} catch (RuntimeException e) {
					// A provider that throws is reported as a failed query line instead of failing
					// the future.
					return "query of " + uri + " failed: " + e;
				}
				StringBuilder rows = new StringBuilder("rows of " + uri + ":");
				while (c != null && c.moveToNext()) {
					rows.append("\n  ");
					for (int i = 0; i < c.getColumnCount(); i++) {
						// Each row is printed on its own line as name=value pairs separated by
						// commas; a null cursor yields only the heading.
						rows.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(i + 1 < c.getColumnCount() ? ", " : "");
					}
				}
				if (c != null) {
					c.close();
				}
				return rows.toString();
			}
		}));
		// Idles the main looper up to 50 × 20 ms = 1 s while only the newest query is unfinished,
		// so a provider answered by main-thread work can complete; a query still running is later
		// reported as waiting.
		for (int i = 0; i < 50 && !pending.get(pending.size() - 1).isDone(); i++) {
			Host.idle(20);
		}
	}

	/** a view of the top window, by id name (app or android) or by its text or hint */
	View find(String name) {
		View root = window();
		for (String pkg : new String[] { app.getPackageName(), "android" }) {
			// getIdentifier returns 0 for a name the package does not define, which skips the
			// findViewById; the app's ids are tried before android's.
			int id = app.getResources().getIdentifier(name, "id", pkg);
			View v = id != 0 ? root.findViewById(id) : null;
			if (v != null) {
				return v;
			}
		}
		// Only when neither package has a matching id in the window is the name matched against
		// visible texts and hints.
		View v = byText(root, name);
		if (v == null) {
			throw new IllegalArgumentException("no view " + name + " on the top window");
		}
		return v;
	}

	/** the first text field of a window, for a field that has no id (a page's prompt) */
	static View firstField(View v) {
		if (v instanceof EditText) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = firstField(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * An invisible view hides its whole subtree, because the method returns before visiting
	 * children; text is compared after trimming, the hint exactly.
	 */
	static View byText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && (text.equals(((TextView) v).getText().toString().trim())
				|| text.equals(String.valueOf(((TextView) v).getHint())))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = byText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** a click: an item of a list is clicked as its list does it, anything else as itself */
	static void click(View v) {
		// Walks up the ancestors; when one sits directly in an AdapterView, that item is clicked
		// through performItemClick with its position and id so the list's item listener runs
		// instead of the inner view's own click.
		for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
			if (child.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) child.getParent();
				int position = list.getPositionForView(child);
				list.performItemClick(child, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		v.performClick();
	}

	/** the texts of a window: labels, buttons, fields with their hints, and the web page's address */
	static List<String> texts(View v, List<String> out) {
		// An invisible view and its subtree add nothing, and a TextView with empty text is
		// omitted.
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof WaeWebView) {
			WaeWebView page = (WaeWebView) v;
			// Only the page's address and any load error other than 200 are listed; the web view's
			// children are not walked, as the check below also keeps.
			out.add("[web page] " + page.getUrl() + (page.erroCode != 200 ? " (load error " + page.erroCode + ")" : ""));
		} else if (v instanceof EditText) {
			out.add("[field " + name(v) + "] " + ((EditText) v).getText() + " (" + ((EditText) v).getHint() + ")");
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add((v.isClickable() ? "[button] " : "") + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup && !(v instanceof WaeWebView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	static String name(View v) {
		try {
			// Views with no id or an id with no resource name make getResourceEntryName throw; the
			// name is then empty.
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return "";
		}
	}

	/** a PNG of the top activity with its showing dialogs on it */
	void shot(String file) throws Exception {
		View root = activity().getWindow().getDecorView();
		// Each side is at least 1 pixel because createBitmap rejects a zero width or height, as an
		// unlaid-out window would give.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog dialog = Host.dialog();
		if (dialog != null) {
			View d = dialog.getWindow().getDecorView();
			canvas.save();
			// Centres the dialog on the activity by shifting half the size difference: a 1280×720
			// window and a 600×300 dialog give an offset of (340, 210).
			canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
			canvas.restore();
		}
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	/** what the app did since the last report */
	void report() throws Exception {
		// Host.startedServices is printed and then cleared, so each started service is reported
		// once.
		for (String service : Host.startedServices) {
			System.out.println("service started: " + service);
		}
		Host.startedServices.clear();
		List<Toast> shown = shadowOf(app).getShownToasts();
		for (; toasts < shown.size(); toasts++) {
			System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
		}
		Intent intent;
		// getNextStartedActivity removes the intent it returns, so this loop drains the queue of
		// started activities.
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			System.out.println("activity asked for: " + intent + (intent.getExtras() != null ? " extras " + intent.getExtras() : ""));
		}
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (; broadcasts < sent.size(); broadcasts++) {
			System.out.println("broadcast: " + sent.get(broadcasts));
		}
		ShadowSoundPool sounds = shadowOf(start.application.soundPool);
		// Sample ids equal to soundPoolMap's entry 2 are labelled the direction key's sound and
		// any other id the ok key's; the played list is cleared afterwards.
		for (ShadowSoundPool.Playback p : ReflectionHelpers.<List<ShadowSoundPool.Playback>> getField(sounds, "playedSounds")) {
			System.out.println("sound played: sample " + p.soundId
					+ (Integer.valueOf(p.soundId).equals(start.application.soundPoolMap.get(2)) ? " (direction key)" : " (ok key)"));
		}
		sounds.clearPlayed();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Set membership decides the message, so a dialog still showing or still closed since
			// the last report prints nothing.
			if (d.isShowing() && dialogs.add(d)) {
				System.out.println("dialog: " + texts(d.getWindow().getDecorView(), new ArrayList<String>()));
			} else if (!d.isShowing() && dialogs.remove(d)) {
				System.out.println("dialog closed");
			}
		}
		for (WaeWebView view : start.views) {
			WebViewEngine engine = Shadow.extract(view);
			// takePages and takeScripts clear the engine's lists, so each page and script of every
			// view is reported once.
			for (String page : engine.takePages()) {
				System.out.println("page loaded into view " + view.getViewID() + ": " + page);
			}
			for (String script : engine.takeScripts()) {
				System.out.println("javascript into view " + view.getViewID() + ": " + script(script));
			}
		}
		for (int i = 0; i < jsResults.size(); i++) {
			// Catches results cancelled without the receiver running; i-- after remove keeps the
			// loop on the entry that moved into that slot.
			if (Shadow.<ShadowJsResult> extract(jsResults.get(i)).wasCancelled()) {
				System.out.println("page's dialog answered: cancel");
				jsResults.remove(i--);
			}
		}
		for (int i = 0; i < pending.size(); i++) {
			if (pending.get(i).isDone()) {
				// Finished queries are printed and removed; every unfinished one prints the
				// waiting line again at each report.
				System.out.println(pending.remove(i--).get());
			} else {
				System.out.println("a query is still waiting for the app");
			}
		}
	}

	/** a javascript: URL, with an encoded block shown decoded and the page-init script by name */
	static String script(String url) throws Exception {
		// Finds a block written as eval(decodeURIComponent('...')); a URL without one is shown as
		// is, cut to 300 characters plus "...".
		Matcher m = Pattern.compile("eval\\(decodeURIComponent\\('([^']*)'\\)\\)").matcher(url);
		if (!m.find()) {
			return url.length() > 300 ? url.substring(0, 300) + "..." : url;
		}
		// The block is compared still encoded with the preloaded page-init script's encoded form,
		// and shown by name when equal.
		if (m.group(1).equals(WaeSettings.s().preloadScripts.get("_encoded_pageinit"))) {
			return "[page-init script]";
		}
		// "+" is first turned into %2B because URLDecoder reads "+" as a space, while
		// decodeURIComponent keeps it as a plus.
		String code = URLDecoder.decode(m.group(1).replace("+", "%2B"), "UTF-8");
		return "eval: " + (code.length() > 300 ? code.substring(0, 300) + "..." : code);
	}

	boolean ended() {
		// True once Robolectric has recorded a kill of this process or the start activity is
		// finishing.
		return ShadowProcess.wasKilled(android.os.Process.myPid()) || start.isFinishing();
	}

	Activity activity() {
		// The last entry of Host.activities is taken as the top activity.
		return Host.activities.get(Host.activities.size() - 1);
	}

	WaeWebView view() {
		// Page commands act on the start activity's first web view.
		return start.views.getFirst();
	}

	View window() {
		// A dialog that Host reports takes the place of the activity as the top window for find,
		// type and screen.
		Dialog dialog = Host.dialog();
		return dialog != null ? dialog.getWindow().getDecorView() : activity().getWindow().getDecorView();
	}

	/** words of a command line; "..." or '...' keep spaces inside one word */
	static List<String> words(String line) {
		List<String> words = new ArrayList<String>();
		// Double quotes are tried before single quotes and then plain runs: the line js A b "x y"
		// gives js, A, b and x y, with the quotes dropped.
		Matcher m = Pattern.compile("\"([^\"]*)\"|'([^']*)'|(\\S+)").matcher(line);
		while (m.find()) {
			words.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3));
		}
		return words;
	}

	/**
	 * Words are joined with single spaces, so several spaces between unquoted words come out as
	 * one.
	 */
	static String join(List<String> words) {
		StringBuilder sb = new StringBuilder();
		for (String w : words) {
			sb.append(sb.length() > 0 ? " " : "").append(w);
		}
		return sb.toString();
	}
}
