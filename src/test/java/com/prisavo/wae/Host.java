package com.prisavo.wae;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.prisavo.wae.cloud.superlive.StartActivity;
import com.prisavo.wae.uiAcceleration.RenderService;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/**
 * Test host: Android's part around the app under Robolectric, shared by the launcher and the tests.
 * It starts the stand-in server, starts StartActivity as the launcher icon does, runs the services
 * the app starts or binds (Robolectric only records them), lets time pass for the main looper and
 * the app's threads, and makes the page's calls through iwae.
 */
public class Host {
	static final long STEP_MS = 20;
	static Application app;
	static final Map<String, ServiceController<?>> services = new HashMap<String, ServiceController<?>>();
	static int startId = 0;
	/** the services Android started for the app, for the launcher's report */
	public static final List<String> startedServices = new ArrayList<String>();

	/** the stand-in server of stubs/, unless one already runs on its port (started as the README says) */
	public static void startServer() {
		try {
			StubServer.start(new File("stubs/portal"), new File("stubs/accounts.txt"));
		} catch (BindException e) {
			System.out.println("[host] the stand-in server already runs on port " + StubServer.PORT);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** StartActivity as the launcher starts it, with the services it asked for running */
	public static StartActivity start() {
		startServer();
		track();
		providers();
		bindable(RenderService.class);
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		runServices();
		return activity;
	}

	/** start() and then the time the portal page takes to arrive and load */
	public static WaeWebView startPage() throws Exception {
		final StartActivity activity = start();
		until(new Callable<Boolean>() {
			public Boolean call() {
				String url = activity.views.getFirst().getUrl();
				return url != null && url.endsWith("/index.html") && activity.views.getFirst().jsObjectHelper.state == WaeJsObjectHelper.READY;
			}
		}, 20000);
		return activity.views.getFirst();
	}

	/** the app's providers, created on the main thread as Android does when the app's process starts */
	static void providers() {
		Application a = RuntimeEnvironment.getApplication();
		try {
			for (ProviderInfo p : a.getPackageManager().getPackageInfo(a.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
				Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** the activities in the order they came to the front; the last one has the focus */
	public static final List<Activity> activities = new ArrayList<Activity>();

	static void track() {
		activities.clear();
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity a) {
				activities.remove(a);
				activities.add(a);
			}

			public void onActivityDestroyed(Activity a) {
				activities.remove(a);
			}

			public void onActivityCreated(Activity a, Bundle b) {
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityPaused(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle b) {
			}
		});
	}

	/** the dialog in front, if one shows */
	public static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** a key event to the window that has the focus, as on a device: a showing dialog, else the front activity */
	public static void key(KeyEvent event) {
		Dialog dialog = dialog();
		if (dialog != null) {
			dialog.dispatchKeyEvent(event);
		} else if (!activities.isEmpty()) {
			activities.get(activities.size() - 1).dispatchKeyEvent(event);
		}
	}

	/** a remote key: down, then up, each to the window that has the focus then */
	public static void press(int keyCode) {
		key(keyEvent(KeyEvent.ACTION_DOWN, keyCode));
		key(keyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** a key event of a press now, carrying its time as a device's key events do */
	public static KeyEvent keyEvent(int action, int keyCode) {
		long now = SystemClock.uptimeMillis();
		return new KeyEvent(now, now, action, keyCode, 0);
	}

	/** Android answers bindService for this service of the manifest with its binder */
	static void bindable(Class<?> cls) {
		Application a = RuntimeEnvironment.getApplication();
		shadowOf(a).setComponentNameAndServiceForBindService(new ComponentName(a, cls),
				service(cls.getName()).get().onBind(new Intent(a, cls)));
	}

	/** the running instance of a service of the app, created as Android creates it */
	@SuppressWarnings("unchecked")
	public static ServiceController<?> service(String className) {
		if (app != RuntimeEnvironment.getApplication()) {
			app = RuntimeEnvironment.getApplication();
			services.clear();
		}
		ServiceController<?> c = services.get(className);
		if (c == null) {
			try {
				c = Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(className)).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			services.put(className, c);
		}
		return c;
	}

	/** the services the app started since the last call: created once, then onStartCommand */
	public static List<String> runServices() {
		List<String> started = new ArrayList<String>();
		Application a = RuntimeEnvironment.getApplication();
		Intent intent;
		Intent previous = null;
		while ((intent = shadowOf(a).getNextStartedService()) != null) {
			// Robolectric records a bindService as a start too: WaeActivity starts, then binds, one intent
			if (intent == previous) {
				continue;
			}
			previous = intent;
			ComponentName cn = intent.getComponent();
			if (cn == null) {
				ResolveInfo ri = a.getPackageManager().resolveService(intent, 0);
				if (ri == null) {
					continue;
				}
				cn = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
			}
			started.add(cn.getClassName());
			startedServices.add(cn.getClassName());
			service(cn.getClassName()).withIntent(intent).startCommand(0, ++startId);
		}
		for (Iterator<ServiceController<?>> it = services.values().iterator(); it.hasNext();) {
			ServiceController<?> c = it.next();
			if (shadowOf(c.get()).isStoppedBySelf()) {
				c.destroy();
				it.remove();
			}
		}
		return started;
	}

	/** ms of time pass: the main looper's clock and real time for the app's threads */
	public static void idle(long ms) {
		for (long t = 0; t < ms; t += STEP_MS) {
			step();
		}
	}

	static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
		runServices();
		try {
			Thread.sleep(STEP_MS);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** lets time pass until the condition holds; fails after maxMs */
	public static void until(Callable<Boolean> condition, long maxMs) throws Exception {
		for (long t = 0; !condition.call(); t += STEP_MS) {
			if (t > maxMs) {
				throw new AssertionError("still waiting after " + maxMs + " ms");
			}
			step();
		}
	}

	/** the page's _createobj: the object's id in the view */
	public static int create(WaeWebView view, String objectName) {
		return view.jsObjectHelper._createobj(objectName);
	}

	/** the page's _callS on an object, with its arguments encoded as the page-init script sends them */
	public static String call(WaeWebView view, int id, String method, String... args) {
		String[] encoded = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			encoded[i] = WaeSettings.encodeURIComponent(args[i]);
		}
		return view.jsObjectHelper._callS(id, method, encoded);
	}

	/** one call on a new (or the pooled) object */
	public static String js(WaeWebView view, String objectName, String method, String... args) {
		return call(view, create(view, objectName), method, args);
	}

	/** the javascript: URLs the app loaded into the view since the last call */
	public static List<String> scripts(WaeWebView view) {
		return Shadow.<WebViewEngine> extract(view).takeScripts();
	}

	/** the events delivered to the page since the last call, as "objectId type [args]" */
	public static List<String> events(WaeWebView view) {
		List<String> events = new ArrayList<String>();
		for (String script : scripts(view)) {
			Matcher m = EVENT.matcher(script);
			if (m.find()) {
				events.add(m.group(1) + " " + m.group(2) + " " + m.group(3));
			}
		}
		return events;
	}

	static final Pattern EVENT = Pattern.compile("^javascript:setTimeout\\(function\\(\\)\\{try\\{wae\\._onMessage\\((-?\\d+),\"((?:[^\"\\\\]|\\\\.)*)\",(.*)\\);\\}catch");
}
