/*
 * Registers the video splash native module with React Native: every react context gets one new
 * VideoSplashScreenModule and no view managers.
 */
package com.zenrafen.videoSplashScreen

import android.view.View
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.ReactPackage
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.uimanager.ReactShadowNode
import java.util.ArrayList

class VideoSplashScreenPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        val modules = ArrayList<NativeModule>()
        modules.add(VideoSplashScreenModule(reactContext))
        return modules
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<View, ReactShadowNode<*>>> {
        // The splash draws through its own dialog, not React views, so no view managers are
        // needed.
        return emptyList()
    }
}
