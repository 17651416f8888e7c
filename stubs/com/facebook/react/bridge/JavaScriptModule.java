// Stand-in for React Native's JavaScriptModule (host framework, see README): marks the JS side's
// interfaces that getJSModule hands out.
package com.facebook.react.bridge;

public interface JavaScriptModule {}
