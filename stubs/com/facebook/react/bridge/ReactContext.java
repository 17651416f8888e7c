// Stand-in for React Native's ReactContext (host framework, see README). It keeps the host
// activity, calls the lifecycle and activity listeners, holds the modules of the React instance
// that ReactInstanceManager set up, and hands out the JS side's event emitter: each emitted event
// reaches the listeners that the host side registered with addDeviceEventListener.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
  private final List<LifecycleEventListener> lifecycleEventListeners = new CopyOnWriteArrayList<>();
  private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
  private final List<RCTDeviceEventEmitter> deviceEventListeners = new CopyOnWriteArrayList<>();
  private List<NativeModule> nativeModules;
  private WeakReference<Activity> currentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  /** Called by ReactInstanceManager once the instance's modules exist. */
  public void initializeWithModules(List<NativeModule> modules) {
    nativeModules = modules;
  }

  public boolean hasActiveCatalystInstance() {
    return nativeModules != null;
  }

  public List<NativeModule> getNativeModules() {
    return nativeModules;
  }

  public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
    // With no modules set yet this loop throws NullPointerException, where React Native reports
    // the missing instance with IllegalStateException; a module not found gives null.
    for (NativeModule module : nativeModules) {
      if (moduleInterface.isInstance(module)) {
        return moduleInterface.cast(module);
      }
    }
    return null;
  }

  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    if (!hasActiveCatalystInstance()) {
      throw new IllegalStateException("No React instance: " + jsInterface.getSimpleName() + " is unreachable");
    }
    RCTDeviceEventEmitter emitter = (eventName, data) -> {
      for (RCTDeviceEventEmitter listener : deviceEventListeners) {
        listener.emit(eventName, data);
      }
    };
    return jsInterface.cast(emitter);
  }

  /** The JS side's subscription: the listener gets every event that native code emits. */
  public void addDeviceEventListener(RCTDeviceEventEmitter listener) {
    deviceEventListeners.add(listener);
  }

  public Activity getCurrentActivity() {
    return currentActivity == null ? null : currentActivity.get();
  }

  public boolean hasCurrentActivity() {
    return getCurrentActivity() != null;
  }

  public void addLifecycleEventListener(LifecycleEventListener listener) {
    // Unlike React Native, which calls onHostResume at once on a listener added while the host is
    // resumed, this stub only stores it, so the listener hears nothing until the next resume.
    lifecycleEventListeners.add(listener);
  }

  public void removeLifecycleEventListener(LifecycleEventListener listener) {
    lifecycleEventListeners.remove(listener);
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    activityEventListeners.add(listener);
  }

  public void removeActivityEventListener(ActivityEventListener listener) {
    activityEventListeners.remove(listener);
  }

  public void onHostResume(Activity activity) {
    currentActivity = new WeakReference<>(activity);
    for (LifecycleEventListener listener : lifecycleEventListeners) {
      listener.onHostResume();
    }
  }

  public void onHostPause() {
    for (LifecycleEventListener listener : lifecycleEventListeners) {
      listener.onHostPause();
    }
  }

  public void onHostDestroy() {
    for (LifecycleEventListener listener : lifecycleEventListeners) {
      listener.onHostDestroy();
    }
    currentActivity = null;
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : activityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  public void onNewIntent(Activity activity, Intent intent) {
    for (ActivityEventListener listener : activityEventListeners) {
      listener.onNewIntent(intent);
    }
  }
}
