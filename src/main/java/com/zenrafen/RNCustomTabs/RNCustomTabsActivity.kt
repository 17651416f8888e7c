package com.zenrafen.RNCustomTabs

import android.os.Bundle

import com.facebook.react.ReactActivity
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * Receives the tap on the action button that RNCustomTabsModule adds, and relays the launch URI to
 * JS.
 */
class RNCustomTabsActivity : ReactActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val url = getIntent()?.getData()
    try {
      // A missing URI is routed into the catch block, so JS gets AUTH_URL_RETRIEVAL_ERROR rather
      // than nothing.
      if (url == null) throw Exception("URL can't be retrieved from the custom tab")

      // This activity is launched from Custom Tabs when the user clicks the action button
      // (created in RNCustomTabsModule). Retrieve the url associated with the launch
      // and send it back to JS.

      reactInstanceManager.currentReactContext
        ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        ?.emit(
          "AUTH_URL_RETRIEVED",
          url.toString()
        )
    } catch (e: Exception) {
      reactInstanceManager.currentReactContext
        ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        ?.emit("AUTH_URL_RETRIEVAL_ERROR", e.message)
    }
    // Runs on both outcomes, so this activity never stays open after relaying.
    finish()
  }
}
