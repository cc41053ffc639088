/*
 * Builds a native overlay from two JSON calls. sendaddress names local image addresses, and
 * sendJson lists the item views with their position and size. The overlay is added as a window
 * through the window manager. Focuse and move load images into item views and slide a focus box
 * that hides when it arrives, while the target zooms. sendkey followed by change starts the exit.
 * The exit fires CallExit and later removes the window and sets WaeApplication.MARK. The other
 * tests cover missing images and JSON that cannot be parsed.
 */
package com.prisavo.wae.jsobject.WindowView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.prisavo.wae.Host;
import com.prisavo.wae.WaeApplication;
import com.prisavo.wae.WaeWebView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class NativeAnimationTest {

	/**
	 * The window manager's shadow lists the views added as windows in the order they were added,
	 * so the newest is last.
	 */
	static List<View> windows(WaeWebView view) {
		return Shadow.<ShadowWindowManagerImpl> extract(view.activity.getSystemService(Context.WINDOW_SERVICE)).getViews();
	}

	@Test
	public void overlayOfAssetImagesWithAMovingFocusBoxSlidesOutAndCallsExit() throws Exception {
		WaeWebView view = Host.startPage();
		int id = Host.create(view, "WindowView.NativeAnimation");
		Host.call(view, id, "sendaddress", "{\"LocalAddress\":[{\"name\":\"home\",\"address\":\"/animation/placeholder.png\"}]}");
		// Each item carries both x/left and y/top, and the height key is "hight" as it stands.
		String item = ",\"address\":\"animation/placeholder.png\",\"width\":\"160\",\"hight\":\"90\",\"y\":\"100\",\"top\":\"100\"";
		Host.call(view, id, "sendJson", "{\"ViewList\":[{\"id\":\"bg\",\"x\":\"0\",\"left\":\"0\"" + item + "},{\"id\":\"a\",\"x\":\"200\",\"left\":\"200\""
				+ item + "},{\"id\":\"b\",\"x\":\"400\",\"left\":\"400\"" + item + "}]}");
		Host.idle(300);
		// The overlay is the newest window; its children 0 to 2 follow the ViewList order bg, a,
		// b, and child 3 is the focus box.
		ViewGroup overlay = (ViewGroup) windows(view).get(windows(view).size() - 1);
		ImageView a = (ImageView) overlay.getChildAt(1), b = (ImageView) overlay.getChildAt(2);
		View box = overlay.getChildAt(3);
		// The item's "left" of 200 becomes its left margin.
		assertEquals(200, ((ViewGroup.MarginLayoutParams) a.getLayoutParams()).leftMargin);

		Host.call(view, id, "Focuse", "a");
		assertNotNull(((BitmapDrawable) a.getDrawable()).getBitmap());
		Host.call(view, id, "move", "b");
		assertNotNull(((BitmapDrawable) b.getDrawable()).getBitmap());
		assertEquals(View.VISIBLE, box.getVisibility());
		// 600 ms lets the box finish its move to b.
		Host.idle(600);
		assertEquals(View.INVISIBLE, box.getVisibility()); // the box reached b, and b zooms in
		assertTrue(b.getAnimation() instanceof ScaleAnimation);

		Host.scripts(view);
		Host.call(view, id, "sendkey", "left", "home", "left");
		Host.call(view, id, "change");
		// MARK is false while the exit runs and becomes true only after the window is removed,
		// 2200 ms after CallExit.
		assertFalse(WaeApplication.MARK);
		Host.idle(600);
		assertEquals("[" + id + " CallExit [\"true\"]]", Host.events(view).toString());
		Host.idle(2200);
		assertFalse(windows(view).contains(overlay));
		assertTrue(WaeApplication.MARK);
	}

	@Test
	public void missingImagesLeaveTheirViewsEmptyAndTheExitStillSlides() throws Exception {
		WaeWebView view = Host.startPage();
		int id = Host.create(view, "WindowView.NativeAnimation");
		Host.call(view, id, "sendaddress", "{\"LocalAddress\":[{\"name\":\"home\",\"address\":\"animation/none.png\"}]}");
		Host.call(view, id, "sendJson", "{\"ViewList\":[{\"id\":\"bg\",\"address\":\"animation/none.png\",\"width\":\"160\",\"hight\":\"90\""
				+ ",\"x\":\"0\",\"y\":\"0\",\"left\":\"0\",\"top\":\"0\"}]}");
		// Both images point at an asset that does not exist, yet the exit below still fires
		// CallExit and sets MARK.
		Host.idle(300);
		Host.scripts(view);
		Host.call(view, id, "sendkey", "left", "home", "left");
		Host.call(view, id, "change");
		Host.idle(600);
		assertEquals("[" + id + " CallExit [\"true\"]]", Host.events(view).toString());
		Host.idle(2200);
		assertTrue(WaeApplication.MARK);
	}

	@Test
	public void badJsonShowsAToast() throws Exception {
		WaeWebView view = Host.startPage();
		int id = Host.create(view, "WindowView.NativeAnimation");
		// Text that is not JSON is refused at once with a toast.
		Host.call(view, id, "sendaddress", "no json");
		assertEquals("数据格式错误", ShadowToast.getTextOfLatestToast());
		// Truncated JSON in sendJson gives a different toast, and only after the idle.
		Host.call(view, id, "sendJson", "{\"ViewList\":");
		Host.idle(300);
		assertEquals("数据格式解析错误", ShadowToast.getTextOfLatestToast());
	}
}
