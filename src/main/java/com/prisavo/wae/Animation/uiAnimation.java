package com.prisavo.wae.Animation;

import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The animations of WindowView and FocusBoxView: ZoomIn on the focused image (SetOnfinish when it
 * ends) and the exit slides of the background (OnExit when one ends).
 */
public class uiAnimation {
	private static final int ZOOM_DURATION = 200;
	private static final int EXIT_DURATION = 500;

	public interface SetOnfinish {
		void onfinish();
	}

	public interface OnExit {
		void OnExit();
	}

	private SetOnfinish mOnfinish = null;
	private OnExit mOnExit = null;

	public void setOnFinishLisener(SetOnfinish onfinish) {
		mOnfinish = onfinish;
	}

	public void setOnExitLisener(OnExit onExit) {
		mOnExit = onExit;
	}

	/** enlarges the view by 10% around its centre and keeps it so */
	public Animation ZoomIn() {
		Animation anim = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(ZOOM_DURATION);
		anim.setFillAfter(true);
		anim.setAnimationListener(new EndListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if (mOnfinish != null) {
					mOnfinish.onfinish();
				}
			}
		});
		return anim;
	}

	public Animation TranslateleftOut(int distance) {
		return exitSlide(-distance, 0, null);
	}

	public Animation TranslaterightOut(int distance) {
		return exitSlide(distance, 0, null);
	}

	public Animation TranslateTopOut(int distance) {
		return exitSlide(0, -distance, null);
	}

	/** also takes the slid view out of the layout at the end */
	public Animation TranslateBottomOut(int distance, final RelativeLayout layout, final ImageView view) {
		return exitSlide(0, distance, new Runnable() {
			public void run() {
				layout.removeView(view);
			}
		});
	}

	private Animation exitSlide(float toX, float toY, final Runnable atEnd) {
		Animation anim = new TranslateAnimation(0, toX, 0, toY);
		anim.setDuration(EXIT_DURATION);
		anim.setFillAfter(true);
		anim.setAnimationListener(new EndListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if (atEnd != null) {
					// a view may not leave its parent while the parent draws it
					new Handler().post(atEnd);
				}
				if (mOnExit != null) {
					mOnExit.OnExit();
				}
			}
		});
		return anim;
	}

	private abstract static class EndListener implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}
}
