// Stand-in for React Native's Callback (host framework, see README): the JS function that a
// module method answers through.
package com.facebook.react.bridge;

public interface Callback {
  void invoke(Object... args);
}
