/*
 * Draws a focus rectangle that glides from one RectF to another, then hands off to the target
 * ImageView. focus() starts a ValueAnimator whose evaluator interpolates each edge. On every
 * frame, onAnimationUpdate stores the value in focusRect and invalidates, and onDraw paints that
 * rectangle. When bgcolor is set, onDraw also shades the area around the rectangle inside x, y,
 * width and height. When the animation ends, the view hides itself and the target starts
 * mUiAnimation's ZoomIn animation.
 */
package com.prisavo.wae.Animation;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

@SuppressLint("DrawAllocation")
public class FocusBoxView extends View implements
		ValueAnimator.AnimatorUpdateListener {
	public int stroke_width;
	public int box_color;
	public ValueAnimator animator;
	public int boxColor = Color.BLUE;
	public int duration = 500;
	public int bgcolor;
	public int x;
	public int y;
	public int width;
	public int height;
	public uiAnimation mUiAnimation = new uiAnimation();
	ImageView mV;

	public FocusBoxView(Context context) {
		super(context);
		// The finish listener drops mV, so a later onAnimationEnd falls back to the targetView it
		// captured.
		mUiAnimation.setOnFinishLisener(new uiAnimation.SetOnfinish() {
			public void onfinish() {
				mV = null;
			}
		});
	}

	RectF focusRect;

	@SuppressWarnings("unused")
	void focus(final RectF from, final RectF to, final ImageView targetView,
			final long duration) {
		mV = targetView;
		// Cancelling a running animator also fires its onAnimationEnd, which hides this view and
		// zooms mV, already the new target; the VISIBLE call below shows the box again.
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		bringToFront();
		FocusBoxView.this.clearAnimation();
		mV.clearAnimation();
		this.setVisibility(VISIBLE);
		animator = ValueAnimator.ofObject(new TypeEvaluator<RectF>() {
			@Override
			public RectF evaluate(float fraction, RectF startValue,
					RectF endValue) {
				// Linear per-edge interpolation: at fraction 0.5 from (0,0,10,10) to (20,20,40,40)
				// each edge lands halfway, giving (10,10,25,25); a new RectF is returned for each
				// frame.
				float l = startValue.left
						+ (endValue.left - startValue.left) * fraction;
				float t = startValue.top
						+ (endValue.top - startValue.top) * fraction;
				float r = startValue.right
						+ (endValue.right - startValue.right) * fraction;
				float b = startValue.bottom
						+ (endValue.bottom - startValue.bottom) * fraction;
				return new RectF(l, t, r, b);
			}
		}, from, to);
		animator.setDuration(duration);
		animator.addUpdateListener(this);
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				Log.v("FocusBoxView",
						"animation start at :" + System.currentTimeMillis());
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				FocusBoxView.this.focusRect = to;
				FocusBoxView.this.invalidate();
				FocusBoxView.this.setVisibility(INVISIBLE);
				if (mV == null) {
					targetView.startAnimation(mUiAnimation.ZoomIn());
				} else {
					mV.startAnimation(mUiAnimation.ZoomIn());
				}

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});

		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (focusRect != null) {
			if (bgcolor != 0) {
				// Shading runs only when focusRect lies strictly inside the x/y/width/height area,
				// and paints four bands around it. With area (0,0,100,100) and focus
				// (20,20,80,80), the bands are top 0..100 by 0..20, left 0..20 by 20..80, right
				// 80..100 by 20..80 and bottom 0..100 by 80..100.
				if (x < focusRect.left && y < focusRect.top
						&& (x + width) > focusRect.right
						&& (y + height) > focusRect.bottom) {
					Paint pbg = new Paint();
					pbg.setColor(bgcolor);
					RectF rf1 = new RectF(x, y, x + width, focusRect.top);
					RectF rf2 = new RectF(x, focusRect.top, focusRect.left,
							focusRect.bottom);
					RectF rf3 = new RectF(focusRect.right, focusRect.top, x
							+ width, focusRect.bottom);
					RectF rf4 = new RectF(x, focusRect.bottom, x + width, y
							+ height);
					canvas.drawRect(rf1, pbg);
					canvas.drawRect(rf2, pbg);
					canvas.drawRect(rf3, pbg);
					canvas.drawRect(rf4, pbg);
				}

			}
			if (focusRect != null) {
				Paint p1 = new Paint();
				p1.setStrokeWidth(3.0f);
				p1.setColor(boxColor);
				// Below 2 the outline is four 3 px lines whatever stroke_width holds.
				if (stroke_width < 2) {
					canvas.drawLine(focusRect.left, focusRect.top,
							focusRect.left, focusRect.bottom, p1);
					canvas.drawLine(focusRect.right, focusRect.top,
							focusRect.right, focusRect.bottom, p1);
					canvas.drawLine(focusRect.left, focusRect.top,
							focusRect.right, focusRect.top, p1);
					canvas.drawLine(focusRect.left, focusRect.bottom,
							focusRect.right, focusRect.bottom, p1);
				} else {
					// The Paint fills, so clipping away the inner rectangle leaves a border
					// stroke_width thick: stroke_width 4 on (10,10,50,50) cuts out (14,14,46,46).
					RectF cl = new RectF(focusRect.left + stroke_width,
							focusRect.top + stroke_width, focusRect.right
									- stroke_width, focusRect.bottom
									- stroke_width);
					canvas.clipRect(cl, Region.Op.DIFFERENCE);
					canvas.drawRect(focusRect, p1);
				}

			}

		}

	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		RectF rc = (RectF) animation.getAnimatedValue();
		focusRect = rc;
		this.invalidate();
	}

}
