/*
 * Simulates page transitions on the host WaeWebView: show crops a band of the current screen into
 * a bitmap, loads the new URL in the host view, then lays the bitmap over the page in an overlay
 * and runs an animation on it, hiding the overlay when the animation ends. showNext and showPre
 * pick the animation by direction, and wantShow can build it ahead of time; both go through a
 * per-instance cache under two direction keys.
 */
package com.prisavo.wae.jsobject.UI;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisavo.wae.WaePersistentJsObject;
import com.prisavo.wae.WaeWebView;

import java.util.HashMap;

public class WebViewEffects extends WaePersistentJsObject {
  /**
   * Cache keys for the two directions: next pages use PUSH_LEFT_OUT, previous pages
   * PUSH_Right_OUT.
   */
  private static final String PUSH_LEFT_OUT = "PUSH_LEFT_OUT";
  private static final String PUSH_Right_OUT = "PUSH_Right_OUT";
  private static final String TAG = "wae_WebViewEffects";
  /**
   * Overlay containers are built once for this object's view (and its activity). Later calls only
   * swap the bitmap, so the x and y of the first call stay in effect.
   */
  private LinearLayout linearLayout = null;
  private AbsoluteLayout absoluteLayout = null;
  /**
   * Cached animation sets keyed by direction, one pool for this object; the pool is emptied once it
   * holds more than MAX_ANIMATIONPOOL_SIZE entries.
   */
  private HashMap<String, AnimationSet> xAnimations = new HashMap<String, AnimationSet>(8);
  private static final int MAX_ANIMATIONPOOL_SIZE = 12;
  /**
   * Static, so setAnimation on any instance changes the duration for every instance, but only for
   * sets created afterwards; cached sets keep the duration they were built with.
   */
  private static int mAnimationTime = 1000;

  private Bitmap bitmap = null;

  @Override
  protected void init() {
  }

  /**
   * Centered full-size variant with a semi-transparent black backdrop; after the first call it
   * reuses linearLayout and only replaces the bitmap.
   */
  private View getImageView(Bitmap bitmap) {
    if (linearLayout != null) {
      ImageView imageView = (ImageView) linearLayout.findViewWithTag("ShotImage");
      imageView.setImageBitmap(bitmap);
      return linearLayout;
    }
    linearLayout = new LinearLayout(view.activity);
    LinearLayout.LayoutParams linearLayoutParam =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    linearLayout.setLayoutParams(linearLayoutParam);
    linearLayout.setGravity(Gravity.CENTER);
    linearLayout.setBackgroundColor(0X88000000);

    ImageView imageView = new ImageView(view.activity);
    imageView.setTag("ShotImage");
    LinearLayout.LayoutParams imageLayoutParam =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    imageView.setLayoutParams(imageLayoutParam);
    imageView.setDrawingCacheEnabled(false);
    imageView.setImageBitmap(bitmap);
    linearLayout.addView(imageView);

    // consume touch events
    linearLayout.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
    // Returning false lets key events pass on while the overlay is up, unlike touches, which are
    // all consumed.
    linearLayout.setOnKeyListener(new View.OnKeyListener() {
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        System.out.println("shot view on keyevent" + keyCode);
        return false;
      }
    });
    return linearLayout;
  }

  /**
   * Transparent full-size overlay holding the image at x, y; its touch listener swallows every
   * touch so the page underneath cannot be tapped mid-animation.
   */
  private View getImageView(Bitmap bitmap, int x, int y) {
    if (absoluteLayout != null) {
      ImageView imageView = (ImageView) absoluteLayout.findViewWithTag("ShotImage");
      imageView.setImageBitmap(bitmap);
      return absoluteLayout;
    }
    absoluteLayout = new AbsoluteLayout(view.activity);
    LinearLayout.LayoutParams linearLayoutParam =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT);
    absoluteLayout.setLayoutParams(linearLayoutParam);
    absoluteLayout.setBackgroundColor(Color.TRANSPARENT);

    ImageView imageView = new ImageView(view.activity);
    imageView.setTag("ShotImage");
    AbsoluteLayout.LayoutParams imageLayoutParam =
        new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, x, y);
    imageView.setLayoutParams(imageLayoutParam);
    imageView.setDrawingCacheEnabled(false);
    imageView.setImageBitmap(bitmap);
    absoluteLayout.addView(imageView);

    // consume touch events
    absoluteLayout.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
    absoluteLayout.setOnKeyListener(new View.OnKeyListener() {
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        System.out.println("shot view on keyevent" + keyCode);
        return false;
      }
    });
    return absoluteLayout;
  }

      /**
       * use the TranslateAnimation to simulate the animation effect
       * @param fromXDelta
       * @param toXDelta
       * @return
       */
  private Animation createTranslateAnimation(Float fromXDelta, float toXDelta, int animationTime) {
    // Moves horizontally by fractions of the view's own width, for example 0 to -1 slides it one
    // full width left; the vertical position stays fixed.
    Animation animation =
        new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXDelta, Animation.RELATIVE_TO_SELF,
            toXDelta, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
    animation.setDuration(animationTime);
    return animation;
  }

  private Animation createAlphaAnimation(float fromAlpha, float toAlpha, int animationTime) {
    AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
    alphaAnimation.setDuration(animationTime);
    return alphaAnimation;
  }

  /**
   * create the animation for go to pre page
   * @return
   */
  private AnimationSet createPreAnimationSet() {
    // Fades from opaque to transparent under a decelerate interpolator shared by both children;
    // the second child runs from 1.0 to 0.8 over the same time, and the two fades combine, so the
    // overlay still ends fully transparent.
    AnimationSet animationSet = new AnimationSet(true);
    Interpolator interpolator =
        android.view.animation.AnimationUtils.loadInterpolator(view.activity,
            android.R.anim.decelerate_interpolator);
    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
    alphaAnimation.setDuration(mAnimationTime);
    animationSet.addAnimation(alphaAnimation);
    animationSet.setInterpolator(interpolator);
    animationSet.addAnimation(createAlphaAnimation(1.0f, 0.8f, mAnimationTime));
    return animationSet;
  }

  /**
   * create the animation for go to next page 
   * @return
   */
  private AnimationSet createNextAnimationSet() {
    // Built the same way as createPreAnimationSet; the two sets differ only in the cache key they
    // are stored under.
    AnimationSet animationSet = new AnimationSet(true);
    Interpolator interpolator =
        android.view.animation.AnimationUtils.loadInterpolator(view.activity,
            android.R.anim.decelerate_interpolator);
    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
    alphaAnimation.setDuration(mAnimationTime);
    animationSet.addAnimation(alphaAnimation);
    animationSet.setInterpolator(interpolator);
    animationSet.addAnimation(createAlphaAnimation(1.0f, 0.8f, mAnimationTime));
    return animationSet;
  }

  public void setAnimation(int animationMilliSecond) {
    this.mAnimationTime = animationMilliSecond;
  }

  /**
   * Uses the cached next-page set, creating and caching it on a miss, then runs the transition to
   * url.
   */
  public void showNext(String url) {
    AnimationSet shotViewanimation = getAnimation(PUSH_LEFT_OUT);
    if (shotViewanimation == null) {
      shotViewanimation = createNextAnimationSet();
      xAnimations.put(PUSH_LEFT_OUT, shotViewanimation);
    }
    show(url, shotViewanimation);
  }

  public void showPre(String url) {
    AnimationSet shotViewanimation = getAnimation(PUSH_Right_OUT);
    if (shotViewanimation == null) {
      shotViewanimation = createPreAnimationSet();
      xAnimations.put(PUSH_Right_OUT, shotViewanimation);
    }
    show(url, shotViewanimation);
  }

  /**
   * Pre-builds the animation for moving from curIndex to index: 3 to 1 caches the previous-page
   * set and 1 to 3 the next-page set; equal indexes build nothing. Negative indexes are only
   * logged and still processed.
   */
  public void wantShow(int curIndex, int index) {
    if (curIndex < 0 || index < 0) {
      Log.e("wae", "index out of Array: CurIndex is " + curIndex + " Index is " + index);
    }
    BitmapFactory.decodeStream(null);
    BitmapFactory.decodeStream(null);
    if (curIndex > index) {
      if (getAnimation(PUSH_Right_OUT) == null) {
        AnimationSet xAnimation = createPreAnimationSet();
        xAnimations.put(PUSH_Right_OUT, xAnimation);
      }
    } else {
      if (curIndex < index) {
        if (getAnimation(PUSH_LEFT_OUT) == null) {
          AnimationSet xAnimation = createNextAnimationSet();
          xAnimations.put(PUSH_LEFT_OUT, xAnimation);
        }
      }
    }
  }

  /**
   * Empties the whole pool once it holds more than MAX_ANIMATIONPOOL_SIZE sets, so a miss here is
   * followed by a rebuild in the caller.
   */
  private AnimationSet getAnimation(String name) {
    if (xAnimations.size() > MAX_ANIMATIONPOOL_SIZE) {
      xAnimations.clear();
    }
    return xAnimations.get(name);
  }

  /**
   * The screenshot is taken before loadUrl so it shows the outgoing page; an empty or blank url
   * skips loading but the shot is still animated.
   */
  private void show(final String url, final Animation shotViewanimation) {
    int[] screenLocations = new int[2];
    view.getLocationOnScreen(screenLocations);
    // The band starts a tenth of the view's height below its top on screen and is three quarters
    // of that height tall: a view 1000 pixels high at screen y 50 gives y = 150 and a 750-pixel
    // band across the full view width.
    final int y = (int) (view.getHeight() * 0.1f) + screenLocations[1];
    int width = view.getWidth();
    int heigth = (int) (view.getHeight() * 0.75f);
    bitmap = takeScreenShot(view.activity, 0, y, width, heigth);
    if (url != null && url.trim().length() > 0) {
      view.loadUrl(url);
    }
    // No overlay is shown unless topView is a WaeWebView and the screenshot succeeded; a
    // foreground popup from WaePopupWebView sets topView to an AbsoluteLayout, which turns this
    // off. Otherwise only an error is logged.
    if (view.activity.topView instanceof WaeWebView && bitmap != null) {
        view.activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            final View shotView = getImageView(bitmap, 0, y);

            // Setting the listener replaces any earlier one on the cached animation, so each run
            // drives only the current overlay.
            shotViewanimation.setAnimationListener(new Animation.AnimationListener() {
              @Override
              public void onAnimationEnd(Animation animation) {
                // isForeground is false only while the overlay animates and becomes true again
                // when it is hidden.
                view.isForeground = true;
                shotView.setVisibility(View.GONE);
                shotView.invalidate();

              }

              @Override
              public void onAnimationRepeat(Animation animation) {

              }

              @Override
              public void onAnimationStart(Animation animation) {
                view.isForeground = false;
                shotView.setVisibility(View.VISIBLE);
              }
            });
            view.activity.show(shotView, true);
            shotView.startAnimation(shotViewanimation);
          }
        });
    } else {
        Log.e("wae", "shot is null ");
    }
  }

  /**
   * Crops from the view's top on screen downward with the display's full width and height.
   */
  private Bitmap takeFullScreenShot(Activity a) {
    // 窗口宽度
    int winWidth = a.getWindowManager().getDefaultDisplay().getWidth();

    // 窗口高度
    int winHeight = a.getWindowManager().getDefaultDisplay().getHeight();
    int[] screenLocations = new int[2];
    view.getLocationOnScreen(screenLocations);
    return takeScreenShot(view.activity, 0, screenLocations[1], winWidth, winHeight);
  }

    /**
     * Copies the requested rectangle out of the decor view's drawing cache; FILL_PARENT for width
     * or height means the host view's size. Returns null when no cache could be built.
     * Bitmap.createBitmap throws IllegalArgumentException if the rectangle runs past the cache's
     * edges.
     */
    private Bitmap takeScreenShot(Activity activity, int x, int y, int width, int height) {
    View decorView = activity.getWindow().getDecorView();
    decorView.setDrawingCacheEnabled(true);
    decorView.buildDrawingCache();
    Bitmap b1 = decorView.getDrawingCache();
    if (b1 == null) {
      Log.e(TAG, "Drawing Cache is null ,can't get the screen shot");
      return null;
    } else {
      if (width == WaeWebView.LayoutParams.FILL_PARENT) {
        width = view.getWidth();
      }
      if (height == WaeWebView.LayoutParams.FILL_PARENT) {
        height = view.getHeight();
      }
      System.out.println(x + "  " + y + "  " + view.getWidth() + "   " + view.getHeight() + "  ");
      Bitmap b = Bitmap.createBitmap(b1, x, y, width, height);
      // The cache and its bitmap are released after the crop is made; the returned bitmap is the
      // one callers keep.
      decorView.destroyDrawingCache();
      b1.recycle();
      b1 = null;
      return b;
    }
  }
}
