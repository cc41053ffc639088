/*
 * Checks that showNext loads the given URL at once, while an overlay is added as the last child of
 * the activity's root. The overlay holds a screenshot band of the page and animates away, leaving
 * itself GONE and the page in the foreground. A second start shows that the overlay's image is
 * built in the new activity's context.
 */
package com.prisavo.wae.jsobject.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisavo.wae.Host;
import com.prisavo.wae.WaeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewEffectsTest {
	@Test
	public void showNextLoadsTheUrlUnderAScreenshotThatAnimatesAway() throws Exception {
		WaeWebView view = Host.startPage();
		String next = view.getUrl() + "?next";
		int id = Host.create(view, "UI.WebViewEffects");
		Host.call(view, id, "showNext", next);
		assertEquals(next, view.getUrl());
		ViewGroup root = view.activity.getRootView();
		View overlay = root.getChildAt(root.getChildCount() - 1);
		ImageView shot = (ImageView) overlay.findViewWithTag("ShotImage");
		assertNotNull(overlay.getAnimation());
		// a band of the page: from 10% down, 75% of its height
		assertEquals(view.getWidth(), ((BitmapDrawable) shot.getDrawable()).getBitmap().getWidth());
		// The band is the full width and 75% of the height, and the int cast truncates: a height
		// of 600 gives 450, and 601 also gives 450.
		assertEquals((int) (view.getHeight() * 0.75f), ((BitmapDrawable) shot.getDrawable()).getBitmap().getHeight());
		// 1200 ms covers the animation, so the overlay must be hidden afterwards.
		Host.idle(1200);
		assertEquals(View.GONE, overlay.getVisibility());
		assertTrue(view.isForeground);
		// the app started again: the new activity's page gets an overlay of its own
		WaeWebView again = Host.startPage();
		Host.call(again, Host.create(again, "UI.WebViewEffects"), "showNext", next);
		root = again.activity.getRootView();
		// The image view of the newest overlay must belong to again.activity, not to the activity
		// from the first start.
		assertSame(again.activity, root.getChildAt(root.getChildCount() - 1).findViewWithTag("ShotImage").getContext());
	}
}
