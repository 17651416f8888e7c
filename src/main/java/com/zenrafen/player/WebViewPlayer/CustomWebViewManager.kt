/*
 * Registers a React Native WebView manager under the name RCTCustomWebView, whose web views hide
 * the system navigation and status bars as soon as they are built. createRNCWebViewInstance
 * supplies the custom view subclass, and addEventEmitters sets a plain subclass of the base client
 * on each view in place of the parent's version of that method.
 */
package com.zenrafen.player.WebViewPlayer

import android.webkit.WebView

import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.reactnativecommunity.webview.RNCWebViewManager

@ReactModule(name = CustomWebViewManager.REACT_CLASS)
class CustomWebViewManager : RNCWebViewManager() {
    private class CustomWebViewClient : RNCWebViewClient()

    private class CustomWebView internal constructor(reactContext: ThemedReactContext) : RNCWebView(reactContext) {
        private fun hideSystemNavigationBar() {
            // The flags are set inside a UI-thread runnable so that they are applied on that
            // thread. The sticky immersive flag lets the bars reappear briefly on a swipe and then
            // hide again.
            UiThreadUtil.runOnUiThread { systemUiVisibility = (SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or SYSTEM_UI_FLAG_FULLSCREEN) }
        }

        init {
            hideSystemNavigationBar()
        }
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    override fun addEventEmitters(reactContext: ThemedReactContext, view: WebView) {
        view.webViewClient = CustomWebViewClient()
    }

    override fun createRNCWebViewInstance(reactContext: ThemedReactContext): RNCWebView {
        return CustomWebView(reactContext)
    }

    companion object {
        const val REACT_CLASS = "RCTCustomWebView"
    }
}
