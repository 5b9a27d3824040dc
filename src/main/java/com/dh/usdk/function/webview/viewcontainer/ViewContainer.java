/*
 * Hosts a view group inside the activity's decor view and pads it away from display cutouts,
 * covering each padded strip with a filler view. addRootView attaches the root hidden and records
 * the starting display rotation. For sensor-driven orientations it also starts a listener that
 * re-pads as the device turns. onStart applies padding for that rotation and shows the root, plus
 * the fillers in full mode. onStop hides them and onDestroy detaches them all. The full flag, the
 * inset rect and the four filler fields are shared state between the padding, visibility and
 * teardown paths.
 */
package com.dh.usdk.function.webview.viewcontainer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import com.dh.usdk.function.webview.bean.DhWebLocation;
import com.dh.usdk.function.webview.log.LogWebUtils;

import java.util.List;

public class ViewContainer {
  
  /**
   * When true and the API level is 28 or higher, cutout safe insets become padding. When false,
   * padding is cleared. setFullAdaptation sets it and setWindowAdaptation clears it.
   */
  private boolean full = true;
  
  /**
   * Guards onStart and onStop so repeated calls do nothing until the state flips.
   */
  private boolean isShowing;
  private Bundle bundle;
  
  private int orientation;
  
  /**
   * Last quadrant stored by the orientation listener (0, 1 or 3). A reading near 180 degrees never
   * updates it.
   */
  private int angle = 0;
  /**
   * Display rotation at attach time with 90 and 270 swapped. setFullPaddings() pads for this
   * value.
   */
  private int firstAngle = 0;
  
  OrientationEventListener mOrientationListener;
  
  public Activity mActivity;
  public ViewGroup mRootView;
  
  /**
   * Holds the safe insets of the most recent cutout read, still in screen left/top/right/bottom
   * order before rotation.
   */
  public Rect rect = new Rect();
  
  public View fillLeft;
  public View fillTop;
  public View fillRight;
  public View fillBottom;
  public List<Rect> rectList;
  
  ViewContainer(Activity activity) {
    mActivity = activity;
  }
  
  /**
   * A null rootView leaves mRootView unset so addRootView can supply one. If a non-null root is
   * given here, addRootView returns at once without attaching it.
   */
  ViewContainer(Activity activity, ViewGroup rootView) {
    mActivity = activity;
    if (rootView != null) {
      mRootView = rootView;
    }
  }
  
  public void onCreate(Bundle arguments) {
    setBundle(arguments);
  }
  
  public void addRootView(ViewGroup rootView) {
    LogWebUtils.i("addRootView:" + System.identityHashCode(rootView));
    if (mRootView != null) {
      return;
    }
    if (rootView != null) {
      mRootView = rootView;
    }
  
    // The root is added directly to the decor view, so it sits above the activity's content.
    ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
  
  
    DhWebLocation webLocation = new DhWebLocation();
    // A default location supplies the initial FrameLayout size, gravity and margins.
    setViewAttributes(webLocation);
  
    // Kept hidden until onStart shows it.
    mRootView.setVisibility(View.GONE);
  
  
    decorView.addView(mRootView);
    
    WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
    int rotation = wm.getDefaultDisplay().getRotation();
    firstAngle = rotation;

    // Swap 90/270 so the display rotation matches the sensor angle numbering
    if (firstAngle == Surface.ROTATION_270) {
      firstAngle = Surface.ROTATION_90;
    } else if (firstAngle == Surface.ROTATION_90) {
      firstAngle = Surface.ROTATION_270;
    }
    // The listener exists only for sensor-driven orientations. For any fixed orientation the
    // padding follows firstAngle alone.
    if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        || mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
      mOrientationListener = new OrientationEventListener(mActivity, SensorManager.SENSOR_DELAY_NORMAL) {
        @Override
        public void onOrientationChanged(int orientation) {
          LogWebUtils.d("Orientation changed to " + orientation);
          if (orientation == ORIENTATION_UNKNOWN) {
            return;
          }
          // Only readings within 10 degrees of 0, 90, 180 or 270 act. Anything in between leaves
          // the padding as it is. For example, 95 gives angle 1.
          if (orientation > 350 || orientation < 10) {
            angle = 0;
            setFullPaddings(angle);
          } else if (orientation > 80 && orientation < 100) {
            angle = 1;
            setFullPaddings(angle);
          } else if (orientation > 170 && orientation < 190) {
            // Near 180 degrees, SENSOR mode re-pads with the previous angle. FULL_SENSOR pads for
            // quadrant 2 without storing it in angle.
            if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
              setFullPaddings(angle);
            } else {
              setFullPaddings(2);
            }
          } else if (orientation > 260 && orientation < 280) {
            angle = 3;
            setFullPaddings(angle);
          }
        }
      };
      // Devices without a usable sensor never get rotation updates, so padding stays at its
      // attach-time value.
      if (mOrientationListener.canDetectOrientation()) {
        LogWebUtils.d("Can detect orientation");
        mOrientationListener.enable();
      } else {
        LogWebUtils.d("Cannot detect orientation");
        mOrientationListener.disable();
      }
    }
  }
  
 
  
  /**
   * Re-pads for the attach rotation and resets layout params to the default location. It then
   * matches filler visibility to the root's, so hidden roots keep hidden fillers.
   */
  public void setFullAdaptation() {
    if (mRootView == null) {
      return;
    }
    full = true;
    setFullPaddings();
    setViewAttributes(new DhWebLocation());
    setFillViewVisibility(mRootView.getVisibility());
  }
  
  public void setFullPaddings() {
    setFullPaddings(firstAngle);
  }
  /**
   * Padding changes only when all of these hold: API 28 or higher, full mode, root insets
   * available, and a cutout with at least one bounding rect. Without a cutout in full mode the
   * existing padding is left untouched. Outside full mode, or below API 28, padding is zeroed.
   */
  public void setFullPaddings(int angle) {
    if (mRootView == null) {
      return;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && full) {
        Window window = mActivity.getWindow();
        View decorView = window.getDecorView();
        WindowInsets windowInsets = decorView.getRootWindowInsets();
        if (windowInsets != null) {
          DisplayCutout cutout = windowInsets.getDisplayCutout();
          if (cutout != null) {
            rectList = cutout.getBoundingRects();
  
            if (rectList != null && rectList.size() > 0) {
              if (rect == null) {
                rect = new Rect();
              }
              rect.left = cutout.getSafeInsetLeft();
              rect.top = cutout.getSafeInsetTop();
              rect.right = cutout.getSafeInsetRight();
              rect.bottom = cutout.getSafeInsetBottom();
              int top = rect.top;
              int right = rect.right;
              int bottom = rect.bottom;
              int left = rect.left;

              setFillView(rect, angle);
            }
          }
        }
    } else {
      mRootView.setPadding(0, 0, 0, 0);
    }
  }
  
  /**
   * Rotates the four insets by the quadrant. For angle 1 with only top=80, fillView(bottom, left,
   * top, right) becomes (0, 0, 80, 0), giving right padding 80 and an 80-wide right filler. Angles
   * outside 0 to 3 do nothing.
   */
  private void setFillView(Rect rect, int angle) {
    if(angle == 0) {
      fillView(rect.left ,rect.top, rect.right, rect.bottom);
    }
    
    if(angle == 1) {
      fillView(rect.bottom ,rect.left, rect.top, rect.right);
    }
    
    if(angle == 2) {
      fillView(rect.right ,rect.bottom, rect.left, rect.top);
    }
    
    if(angle == 3) {
      fillView(rect.top ,rect.right, rect.bottom, rect.left);
    }
  }
  
  /**
   * Clears padding and the full flag. Existing fillers are neither removed nor hidden here.
   */
  public void setWindowAdaptation() {
    if (mRootView == null) {
      return;
    }
  
    full = false;
    mRootView.setPadding(0, 0, 0, 0);
  }
  
  

  
  /**
   * Replaces the root's layout params outright, so earlier margins or gravity are not kept. The
   * location's orientation is also stored.
   */
  public void setViewAttributes(DhWebLocation location) {
    if (mRootView == null) {
      return;
    }
    this.orientation = location.getOrientation();
    LayoutParams layoutParams = new LayoutParams(location.getWidth(), location.getHeight());
    layoutParams.gravity = location.getGravity();
    layoutParams.setMargins(location.getLeft(),
                            location.getTop(),
                            location.getRight(),
                            location.getBottom());
    mRootView.setLayoutParams(layoutParams);
  }
  
  /**
   * Each filler starts GONE and only becomes visible through setFillViewVisibility. Setting a
   * click listener makes it clickable, so taps on the unsafe strip are consumed instead of
   * reaching views beneath.
   */
  private View fillLayoutView(LayoutParams layoutParams) {
    layoutParams.setMargins(0,0,0,0);
    
    View layoutLeft = new TextView(mActivity);
    layoutLeft.setLayoutParams(layoutParams);
    layoutLeft.setOnClickListener(v -> LogWebUtils.d("点击非安全区域"));
    layoutLeft.setVisibility(View.GONE);
    layoutLeft.setBackgroundColor(mRootView.getDrawingCacheBackgroundColor());
    return layoutLeft;
  }
  
  /**
   * Only colors fillers that already exist. Fillers created later take the root's drawing-cache
   * background color instead.
   */
  public void setRootBackgroundColor(int color) {
    if(fillLeft != null){
      fillLeft.setBackgroundColor(color);
    }
    if(fillRight != null){
      fillRight.setBackgroundColor(color);
    }
    if(fillTop != null){
      fillTop.setBackgroundColor(color);
    }
    if(fillBottom != null){
      fillBottom.setBackgroundColor(color);
    }
    
  }
  
  /**
   * Each call sets padding, then for every side removes the previous filler from the decor view. A
   * new filler, sized to the absolute inset and pinned to that edge, is added only when the value
   * is nonzero.
   */
  public void fillView(int left, int top, int right, int bottom){
    mRootView.setPadding(left, top, right, bottom);
    ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
    
    if (fillLeft != null) {
      decorView.removeView(fillLeft);
    }
    if (left != 0) {
      LayoutParams leftLayoutParams = new LayoutParams(Math.abs(left), LayoutParams.MATCH_PARENT);
      leftLayoutParams.gravity = Gravity.START;
      leftLayoutParams.setMargins(0,0,0, 0);
      fillLeft = fillLayoutView(leftLayoutParams);
      decorView.addView(fillLeft);
    }
    
    if (fillRight != null) {
      decorView.removeView(fillRight);
    }
    if (right != 0) {
      LayoutParams rightLayoutParams = new LayoutParams(Math.abs(right), LayoutParams.MATCH_PARENT);
      rightLayoutParams.gravity = Gravity.END;
      rightLayoutParams.setMargins(0,0,0, 0);
      fillRight = fillLayoutView(rightLayoutParams);
      decorView.addView(fillRight);
    }
  
    if (fillTop != null) {
      decorView.removeView(fillTop);
    }
    if (top != 0) {
      LayoutParams topLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Math.abs(top));
      topLayoutParams.gravity = Gravity.TOP;
      topLayoutParams.setMargins(0,0,0, 0);
      fillTop = fillLayoutView(topLayoutParams);
      decorView.addView(fillTop);
    }
  
    if (fillBottom != null) {
      decorView.removeView(fillBottom);
    }
    if (bottom != 0) {
      LayoutParams bottomLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, Math.abs(bottom));
      bottomLayoutParams.gravity = Gravity.BOTTOM;
      bottomLayoutParams.setMargins(0,0,0, 0);
      fillBottom = fillLayoutView(bottomLayoutParams);
      decorView.addView(fillBottom);
    }
  
  }

  /**
   * The caller picks T. A mismatched type fails with ClassCastException where the result is
   * assigned.
   */
  public <T extends View> T findViewById(int id) {
    return (T) mRootView.findViewById(id);
  }
  
  public void onStart() {
    LogWebUtils.i("start activity:" + System.identityHashCode(mActivity));
    if (mActivity == null) {
      return;
    }
    LogWebUtils.i("start rootView:" + System.identityHashCode(mRootView));
    if (mRootView == null) {
      return;
    }
    if (isShowing) {
      return;
    }
    // Padding is applied before the root becomes visible, so the first visible frame is already
    // inset.
    setFullPaddings();

    mRootView.setVisibility(View.VISIBLE);

    isShowing = true;
  
    mRootView.setFocusable(true);
    mRootView.setFocusableInTouchMode(true);
  
    requestFocus();
  
    // The touch listener returns false so touches still pass on. It only moves focus back to a
    // visible root.
    ViewGroup parent = (ViewGroup) mRootView.getParent();
    parent.setOnTouchListener((v, e) -> {
      LogWebUtils.d("onTouch");
      if (mRootView == null) {
        return false;
      }
      
      if (mRootView.getVisibility() == View.VISIBLE) {
        mRootView.requestFocus();
      }
      
      return false;
    });
  
    // Fillers were created GONE, so they are revealed here only in full mode.
    if (isFull()) {
      setFillViewVisibility(View.VISIBLE);
    }
  
  }
  
  public void requestFocus() {
    mRootView.requestFocus();
  }
  
  /**
   * isShowing is cleared before the parent check, so a detached root is simply marked not showing.
   */
  public void onStop() {
    if (!isShowing) {
      return;
    }
    if (mRootView == null) {
      return;
    }
    isShowing = false;
    if (null == mRootView.getParent()) {
      return;
    }
  
    mRootView.setVisibility(View.GONE);
  
    setFillViewVisibility(View.GONE);
  }
  
  private void setFillViewVisibility(int visibility) {
  
    if (fillBottom != null) {
      fillBottom.setVisibility(visibility);
    }
    if (fillTop != null) {
      fillTop.setVisibility(visibility);
    }
    if (fillRight != null) {
      fillRight.setVisibility(visibility);
    }
    if (fillLeft != null) {
      fillLeft.setVisibility(visibility);
    }
    
  }
  
  /**
   * The listener is disabled first so no rotation callback can re-pad after teardown. Nulling
   * mRootView makes later calls return early.
   */
  public void onDestroy() {
    if (mOrientationListener != null) {
      mOrientationListener.disable();
    }
    if (mRootView == null) {
      return;
    }
    isShowing = false;
    if (null == mRootView.getParent()) {
      return;
    }
    
    ViewGroup parent = (ViewGroup) mRootView.getParent();
    parent.removeView(mRootView);
    mRootView = null;
    
    // Fillers are removed from the root's parent, which is the decor view that fillView adds them
    // to.
    if (fillBottom != null) {
      parent.removeView(fillBottom);
      fillBottom = null;
    }
    if (fillTop != null) {
      parent.removeView(fillTop);
      fillTop = null;
    }
    if (fillRight != null) {
      parent.removeView(fillRight);
      fillRight = null;
    }
    if (fillLeft != null) {
      parent.removeView(fillLeft);
      fillLeft = null;
    }
  }
  
  public boolean isFull() {
    return full;
  }
  
  /**
   * Changes only the flag. Padding follows on the next setFullPaddings call.
   */
  public void setFull(boolean full) {
    this.full = full;
  }
  
  public Bundle getBundle() {
    return bundle;
  }
  
  public void setBundle(Bundle mBundle) {
    this.bundle = mBundle;
  }
  
  public boolean isShowing() {
    return isShowing;
  }
  
  public void setShowing(boolean showing) {
    isShowing = showing;
  }
  
  
  public int getOrientation() {
    return orientation;
  }
  
  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }
}
