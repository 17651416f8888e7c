// Stand-in for React Native's ReactApplication (host framework, see README).
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
