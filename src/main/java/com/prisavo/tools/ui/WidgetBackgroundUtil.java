package com.prisavo.tools.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class WidgetBackgroundUtil {

	/**
	 * A rounded rectangle filled with fillColor (ARGB).
	 * @param radiusX corner radius along x, in pixels
	 * @param radiusY corner radius along y, in pixels
	 */
	public static Drawable getRadiusBackground(int radiusX, int radiusY, int fillColor) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(fillColor);
		drawable.setCornerRadii(new float[] { radiusX, radiusY, radiusX, radiusY, radiusX, radiusY, radiusX, radiusY });
		return drawable;
	}
}
