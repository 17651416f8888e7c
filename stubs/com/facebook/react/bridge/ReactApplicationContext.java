// Stand-in for React Native's ReactApplicationContext (host framework, see README): the React
// context over the application, which ReactInstanceManager creates with the packages' modules.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
  public ReactApplicationContext(Context context) {
    super(context.getApplicationContext());
  }
}
