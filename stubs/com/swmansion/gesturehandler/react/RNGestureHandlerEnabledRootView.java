// Stand-in for the gesture handler community package's root view (see README): a ReactRootView;
// with no JS running there are no gestures to route.
package com.swmansion.gesturehandler.react;

import android.content.Context;
import com.facebook.react.ReactRootView;

public class RNGestureHandlerEnabledRootView extends ReactRootView {
  public RNGestureHandlerEnabledRootView(Context context) {
    super(context);
  }
}
