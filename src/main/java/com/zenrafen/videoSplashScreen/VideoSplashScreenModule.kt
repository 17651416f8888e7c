/*
 * Exposes show and hide of one VideoSplashScreen to JS as "VideoSplashScreen", each acting on
 * whichever activity is current when called.
 */
package com.zenrafen.videoSplashScreen

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class VideoSplashScreenModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    private var videoSplashScreen: VideoSplashScreen = VideoSplashScreen(reactContext)

    @ReactMethod
    fun hide() {
        // With no current activity, hide falls back to the activity kept by the last show.
        videoSplashScreen.hide(this.currentActivity)
    }

    @ReactMethod
    fun show() {
        // Uses the non-fullscreen theme; with no current activity nothing is shown.
        videoSplashScreen.show(this.currentActivity)
    }

    override fun getName(): String {
        return "VideoSplashScreen"
    }
}
