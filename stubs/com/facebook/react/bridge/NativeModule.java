// Stand-in for React Native's NativeModule (host framework, see README).
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();
}
