// Stand-in for the Google Cast community package's cast context (see README): one per
// application; it keeps the app's cast settings and hands the activity's content back unchanged,
// as no Cast mini controller can be shown without Play services.
package com.reactnative.googlecast.api;

import android.app.Activity;
import android.view.View;
import com.facebook.react.bridge.ReactApplicationContext;

public class RNGCCastContext {
  public static int queueItemCount;
  private static RNGCCastContext instance;
  private boolean inflateMiniController;

  public static synchronized RNGCCastContext getInstance(ReactApplicationContext reactContext) {
    if (instance == null) {
      instance = new RNGCCastContext();
    }
    return instance;
  }

  public void setInflateMiniController(boolean inflateMiniController) {
    this.inflateMiniController = inflateMiniController;
  }

  public View setContentView(Activity activity, View view) {
    return view;
  }

  public View setContentView(Activity activity, int layoutResId) {
    return activity.getLayoutInflater().inflate(layoutResId, null);
  }
}
