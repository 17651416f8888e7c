// Stand-in for React Native's WritableNativeArray (host framework, see README): a plain Java list.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray extends ArrayList<Object> implements WritableArray {
  @Override
  public String getString(int index) {
    return (String) get(index);
  }

  @Override
  public ReadableMap getMap(int index) {
    return (ReadableMap) get(index);
  }

  @Override
  public void pushString(String value) {
    add(value);
  }

  @Override
  public void pushMap(ReadableMap map) {
    add(map);
  }
}
