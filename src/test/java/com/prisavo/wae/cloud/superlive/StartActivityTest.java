/*
 * Exercises StartActivity through Host, which starts it and idles the main looper. The tests cover
 * the portal package being fetched, kept and updated, a package arriving after its view is gone,
 * the player download with its progress dialog, install intent, failure retry and re-download
 * offer, the soft-update timer when the player is present, the file permissions left by the P2P
 * start, and the exit question on BACK or ESC. Waits use Host.until to poll a condition within a
 * time limit, or Host.idle for a fixed spell of looper time.
 */
package com.prisavo.wae.cloud.superlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com.prisavo.p2p.P2PHandler;
import com.prisavo.wae.Host;
import com.prisavo.wae.WaeJsObjectHelper;
import com.prisavo.wae.WaeWebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	/**
	 * The download request for the missing player is expected to ask for exactly this URI.
	 */
	static final String APK_URL = "http://maker-host.example/download/vplayer.apk";

	@Test
	public void startLoadsThePortalPackageFromItsServer() throws Exception {
		WaeWebView view = Host.startPage();
		String url = view.getUrl();
		// The page is a local file inside the 1.0.0 version directory of the unpacked portal
		// package.
		assertTrue(url, url.startsWith("file://") && url.endsWith("/1.0.0/index.html"));
		assertTrue(new File(url.substring(7)).isFile());
		assertEquals(WaeJsObjectHelper.READY, view.jsObjectHelper.state());
	}

	@Test
	public void secondStartUpdatesAnOlderKeptPackageBeforeShowingIt() throws Exception {
		// Two levels up from index.html is the package root holding the version directories and
		// the version file.
		File root = new File(Host.startPage().getUrl().substring(7)).getParentFile().getParentFile();
		// an older version kept from an earlier start
		assertTrue(new File(root, "1.0.0").renameTo(new File(root, "0.9.0")));
		FileUtils.write(new File(root, "version"), "0.9.0");

		// the portal's address ends in "##index.html": a forced foreground update
		final StartActivity second = Host.start();
		// Polls for up to 10 s until the first view shows the 1.0.0 page.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				String url = second.views.getFirst().getUrl();
				return url != null && url.endsWith("/1.0.0/index.html");
			}
		}, 10000);
		assertEquals("1.0.0", FileUtils.readFileToString(new File(root, "version")));
		// A history of one entry shows the view loaded only the updated page, never the kept 0.9.0
		// one before it.
		assertEquals(1, second.views.getFirst().copyBackForwardList().getSize());
	}

	@Test
	public void packageArrivingAfterItsViewIsDestroyedIsNotLoaded() throws Exception {
		WaeWebView view = Host.startPage();
		String home = view.getUrl();
		// The package load is started and the view destroyed at once; 3 s of idling gives the
		// package time to arrive, and the address must still be the home page.
		view.loadUrl("tva://www.vendor-site.example/wae/release/wae_supervod3/ZIP_CONFIG.xml##index.html");
		view.destroy();
		Host.idle(3000);
		assertEquals(home, view.getUrl());
	}

	@Test
	public void missingPlayerIsDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final StartActivity activity = Host.start();
		assertTrue(ShadowToast.showedToast("未安装播放器，开始下载"));
		// The progress dialog is expected to be the last dialog shown.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
		assertEquals("正在下载播放器", shadowOf(progress).getTitle().toString());
		assertTrue(progress.isShowing());
		ShadowDownloadManager downloads = Shadow.extract(activity.downloadManager);
		// The request recorded under the activity's preDownloadID must be for APK_URL.
		assertEquals(APK_URL, shadowOf(downloads.getRequest(activity.preDownloadID)).getUri().toString());

		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued, so getNextStartedActivity below still gets it.
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		}, 10000);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file handed to the installer must match the one the test server serves byte for byte
		// as text.
		assertEquals(FileUtils.readFileToString(new File("stubs/portal/download/vplayer.apk")),
				FileUtils.readFileToString(new File(install.getData().getPath())));
		Host.idle(1100);
		assertFalse(progress.isShowing());
	}

	@Test
	public void failedDownloadIsDownloadedAgainUnderOneProgressDialog() throws Exception {
		StartActivity activity = Host.start();
		// This first progress dialog must be gone once the failure has been handled.
		ProgressDialog first = (ProgressDialog) ShadowDialog.getLatestDialog();
		// a download that the server refuses ends as failed
		DownloadManager.Request failing = new DownloadManager.Request(Uri.parse("http://127.0.0.1:8090/none.apk"));
		failing.setDestinationInExternalFilesDir(activity, null, "none.apk");
		activity.downloadManager.enqueue(failing);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("播放器下载未完成，继续下载");
			}
		}, 5000);
		// 2.1 s of idling lets the retried download finish and its dialog close, so none is left
		// showing.
		Host.idle(2100);
		assertFalse(first.isShowing());
		assertNull(Host.dialog());
	}

	@Test
	public void completionWithoutIdOffersToDownloadAgain() throws Exception {
		StartActivity activity = Host.start();
		ShadowDownloadManager downloads = Shadow.extract(activity.downloadManager);
		// The request count before the broadcast, so exactly one new request can be checked after
		// the retry button.
		int requests = downloads.getRequestCount();
		// A completion broadcast with no download id extra should bring up the re-download
		// question.
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		Host.idle(100);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("播放器下载失败，是否重新下载？", shadowOf(error).getTitle().toString());
		// The positive answer is expected to enqueue one more request and show a progress dialog
		// again.
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(100);
		assertEquals(requests + 1, downloads.getRequestCount());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void presentPlayerAsksForASoftUpdateAfterTwoSeconds() throws Exception {
		PackageInfo vplayer = new PackageInfo();
		vplayer.packageName = "me.abitno.vplayer.t";
		vplayer.applicationInfo = new ApplicationInfo();
		vplayer.applicationInfo.packageName = vplayer.packageName;
		// Installing a package with the player's name makes the start see the player as present,
		// so no download starts.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(vplayer);

		StartActivity activity = Host.start();
		assertFalse(ShadowToast.showedToast("未安装播放器，开始下载"));
		assertEquals(0, Shadow.<ShadowDownloadManager> extract(activity.downloadManager).getRequestCount());
		// 1.9 s and then 0.2 s bracket a 2 s delay: the update service must not have started at
		// 1.9 s and must have by 2.1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertFalse(Host.runServices().contains("com.prisavo.app.SoftUpdateService"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(Host.runServices().contains("com.prisavo.app.SoftUpdateService"));
	}

	@Test
	public void p2pStartLeavesTheAppFilesWritableByTheAppAlone() throws Exception {
		// The static flag is reset first so the wait below sees this start set it, not an earlier
		// one.
		P2PHandler.isP2PStarted = false;
		new P2pManager(RuntimeEnvironment.getApplication()).checkAndStartP2p();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return P2PHandler.isP2PStarted;
			}
		}, 5000);
		File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "talmefen");
		// After the P2P start, the app's files subdirectory must not be writable by others.
		assertFalse(Files.getPosixFilePermissions(root.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
	}

	@Test
	public void backOrEscOnThePortalAsksBeforeEndingTheApp() throws Exception {
		Host.startPage();
		// the player's download dialog closes at its next progress tick
		Host.idle(1100);
		// BACK on the portal page must bring up the exit question instead of ending the app.
		Host.press(KeyEvent.KEYCODE_BACK);
		Host.idle(200);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertEquals("确认退出吗？", shadowOf(exit).getMessage().toString());
		// The negative button dismisses the question and the process is not killed.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle(100);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		// ESC on the page becomes BACK
		Host.press(KeyEvent.KEYCODE_ESCAPE);
		Host.idle(200);
		exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertEquals("确认", exit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The positive button of the question ESC raised kills the process.
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(100);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
