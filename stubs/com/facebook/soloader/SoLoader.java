// Stand-in for SoLoader (host framework, see README): the React Native stand-in needs no native
// libraries, so there is nothing to load.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
  public static void init(Context context, boolean nativeExopackage) {}
}
