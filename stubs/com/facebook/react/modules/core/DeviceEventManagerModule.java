// Stand-in for React Native's DeviceEventManagerModule (host framework, see README): only its JS
// module interface, which ReactContext.getJSModule hands out.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {
  public interface RCTDeviceEventEmitter extends JavaScriptModule {
    void emit(String eventName, Object data);
  }
}
