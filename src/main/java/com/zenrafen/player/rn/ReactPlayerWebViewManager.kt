/*
 * A React Native view manager, registered under "NativeWebView", that creates a JavaScript-enabled
 * WebView and loads the URL prop into it. Back presses go to the page history first; when that is
 * empty, a close event is sent to JS through the device event emitter. Only the latest view and
 * context are kept, so onBackKeyPressed and sendJSEvent act on the most recently created instance.
 */
package com.zenrafen.player.rn

import android.webkit.WebView
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.zenrafen.common.constants.AppConstants
import com.zenrafen.player.iflix.VideoEnabledWebChromeClient

/**
 * Hosts a web player page, whose videos may go full screen through VideoEnabledWebChromeClient.
 */
class ReactPlayerWebViewManager : SimpleViewManager<WebView>(), IReactNativeEventEmitter {
    private var reactContext: ThemedReactContext? = null
    /**
     * Overwritten by each createViewInstance; earlier views are no longer reachable from here.
     */
    private var webView: WebView? = null

    override fun getName() = "NativeWebView"

    override fun createViewInstance(reactContext: ThemedReactContext): WebView {
        this.reactContext = reactContext
        val view = WebView(reactContext)
        view.settings.javaScriptEnabled = true
        view.webChromeClient = VideoEnabledWebChromeClient()
        webView = view
        return view
    }

    @ReactProp(name = AppConstants.REACT_PROP_WEB_VIEW_URL)
    fun setWebViewUrl(view: WebView, url: String?) {
        // A null URL leaves the current page loaded.
        url?.let { view.loadUrl(it) }
    }

    /**
     * Goes back in the page's history; with none left, JS is asked to close the web view.
     */
    fun onBackKeyPressed() {
        val view = webView ?: return
        if (view.canGoBack()) {
            view.goBack()
        } else {
            sendJSEvent(AppConstants.REACT_EMITTER_CLOSE_WEBVIEW, null)
        }
    }

    override fun sendJSEvent(eventName: String?, payload: Any?) {
        // The event is dropped silently when no view has been created yet or the name is null.
        reactContext?.let { reactContext ->
            eventName?.let {
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                    .emit(eventName, payload)
            }
        }
    }
}
