// Stand-in for React Native's ReactInstanceManager (host framework, see README; no JS engine
// runs here). It creates the React context with every package's native modules, asks the
// packages for their view managers and passes the host activity's lifecycle on to the context.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;
import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
  private final Application application;
  private final List<ReactPackage> packages;
  private ReactApplicationContext currentReactContext;
  private Activity currentActivity;

  public ReactInstanceManager(Application application, List<ReactPackage> packages) {
    this.application = application;
    this.packages = packages;
  }

  /** Synchronous here: the context and its modules exist when this returns. */
  public void createReactContextInBackground() {
    ReactApplicationContext context = new ReactApplicationContext(application);
    List<NativeModule> modules = new ArrayList<>();
    for (ReactPackage reactPackage : packages) {
      modules.addAll(reactPackage.createNativeModules(context));
    }
    context.initializeWithModules(modules);
    currentReactContext = context;
    if (currentActivity != null) {
      context.onHostResume(currentActivity);
    }
  }

  public boolean hasStartedCreatingInitialContext() {
    return currentReactContext != null;
  }

  public ReactContext getCurrentReactContext() {
    return currentReactContext;
  }

  public List<ViewManager> createAllViewManagers(ReactApplicationContext reactContext) {
    List<ViewManager> viewManagers = new ArrayList<>();
    for (ReactPackage reactPackage : packages) {
      viewManagers.addAll(reactPackage.createViewManagers(reactContext));
    }
    return viewManagers;
  }

  public void onHostResume(Activity activity) {
    currentActivity = activity;
    if (currentReactContext != null) {
      currentReactContext.onHostResume(activity);
    }
  }

  public void onHostPause(Activity activity) {
    if (currentReactContext != null && activity == currentActivity) {
      currentReactContext.onHostPause();
    }
  }

  public void onHostDestroy(Activity activity) {
    if (activity == currentActivity) {
      currentActivity = null;
      if (currentReactContext != null) {
        currentReactContext.onHostDestroy();
      }
    }
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    if (currentReactContext != null) {
      currentReactContext.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  /**
   * Unlike React Native, which for an ACTION_VIEW intent with a URI also emits that URI to JS as a
   * deep-link event, this stub only passes the intent to the context's activity listeners.
   */
  public void onNewIntent(Intent intent) {
    if (currentReactContext != null) {
      currentReactContext.onNewIntent(currentActivity, intent);
    }
  }
}
