// Stand-in for a React Native community package (see README): its native side serves a JS
// bundle that this host does not run, so it lists no modules.
package com.adjust.nativemodule;

import com.facebook.react.ReactPackage;

public class AdjustPackage implements ReactPackage {}
