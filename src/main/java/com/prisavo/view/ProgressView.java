/*
 * Hands out one full-screen busy overlay per context and owner class, building a FrameLayout with
 * a centred, indeterminate large ProgressBar only when no live one is cached; the lookup and
 * insertion are synchronized on the class.
 */
package com.prisavo.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * A full-screen busy overlay: a FrameLayout filling its parent with a spinning ProgressBar in
 * the middle. One overlay per (context, owner class), so the owner's show and hide meet the
 * same view.
 */
public class ProgressView {

	/**
	 * Weak keys drop a context's entry once that context is collected, and the WeakReference
	 * values let an overlay that nothing else holds be collected, after which the next call builds
	 * a new one.
	 */
	private static final WeakHashMap<Context, HashMap<Class<?>, WeakReference<View>>> views = new WeakHashMap<Context, HashMap<Class<?>, WeakReference<View>>>();

	/**
	 * Callers that give no owner share the overlay kept under ProgressView.class.
	 */
	public static View getProgressView(Context context) {
		return getProgressView(context, ProgressView.class);
	}

	public static synchronized View getProgressView(Context context, Class<?> owner) {
		HashMap<Class<?>, WeakReference<View>> byOwner = views.get(context);
		if (byOwner == null) {
			byOwner = new HashMap<Class<?>, WeakReference<View>>();
			views.put(context, byOwner);
		}
		WeakReference<View> ref = byOwner.get(owner);
		// A missing entry and a cleared reference both lead to a new overlay.
		View view = ref == null ? null : ref.get();
		if (view == null) {
			view = createProgressView(context);
			byOwner.put(owner, new WeakReference<View>(view));
		}
		return view;
	}

	private static View createProgressView(Context context) {
		FrameLayout layout = new FrameLayout(context);
		layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		progressBar.setIndeterminate(true);
		layout.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return layout;
	}
}
