/*
 * Registers RNCustomTabsModule with React Native as a ReactPackage. Each call to
 * createNativeModules makes a new module for the given context.
 */
package com.zenrafen.RNCustomTabs

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.ReactPackage
import com.facebook.react.uimanager.ViewManager

class RNCustomTabsPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
    return mutableListOf(
      RNCustomTabsModule(reactContext)
    )
  }

  /**
   * The package has no native views, so this list is empty.
   */
  override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<*, *>> {
    return mutableListOf()
  }
}
