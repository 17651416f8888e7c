// Stand-in for React Native's ReactActivityDelegate (host framework, see README): loads the main
// component into a root view and passes the activity's lifecycle to the ReactInstanceManager.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ReactActivityDelegate {
  private final Activity activity;
  private final String mainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  protected ReactRootView createRootView() {
    return new ReactRootView(activity);
  }

  protected ReactNativeHost getReactNativeHost() {
    return ((ReactApplication) activity.getApplication()).getReactNativeHost();
  }

  public ReactInstanceManager getReactInstanceManager() {
    return getReactNativeHost().getReactInstanceManager();
  }

  protected void onCreate(Bundle savedInstanceState) {
    if (mainComponentName != null) {
      ReactRootView rootView = createRootView();
      rootView.startReactApplication(getReactInstanceManager(), mainComponentName);
      activity.setContentView(rootView);
    }
  }

  /**
   * Resumes without a back-button handler, unlike React Native, which passes the activity as one.
   */
  protected void onResume() {
    if (getReactNativeHost().hasInstance()) {
      getReactInstanceManager().onHostResume(activity);
    }
  }

  protected void onPause() {
    if (getReactNativeHost().hasInstance()) {
      getReactInstanceManager().onHostPause(activity);
    }
  }

  /**
   * Does not unmount the root view first, unlike React Native's delegate.
   */
  protected void onDestroy() {
    if (getReactNativeHost().hasInstance()) {
      getReactInstanceManager().onHostDestroy(activity);
    }
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (getReactNativeHost().hasInstance()) {
      getReactInstanceManager().onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  public void onNewIntent(Intent intent) {
    if (getReactNativeHost().hasInstance()) {
      getReactInstanceManager().onNewIntent(intent);
    }
  }
}
