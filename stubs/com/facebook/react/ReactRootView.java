// Stand-in for React Native's ReactRootView (host framework, see README): the activity's content
// view; starting the application creates the React context when none exists yet.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
  private String moduleName;

  public ReactRootView(Context context) {
    super(context);
  }

  public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName) {
    this.moduleName = moduleName;
    if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
      reactInstanceManager.createReactContextInBackground();
    }
  }

  public String getJSModuleName() {
    return moduleName;
  }
}
