package com.zenrafen.player.WebViewPlayer

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers the custom web view manager with React Native. It supplies no native modules.
 */
class CustomWebViewPackage : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return mutableListOf(CustomWebViewManager())
    }
}
