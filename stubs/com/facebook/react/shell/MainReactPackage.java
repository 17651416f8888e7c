// Stand-in for React Native's MainReactPackage (host framework, see README): its core modules
// serve the JS engine, which this host does not run, so it lists none.
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;

public class MainReactPackage implements ReactPackage {}
