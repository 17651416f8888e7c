// Stand-in for React Native's ReadableArray (host framework, see README): a JS array.
package com.facebook.react.bridge;

public interface ReadableArray {
  int size();

  String getString(int index);

  ReadableMap getMap(int index);
}
