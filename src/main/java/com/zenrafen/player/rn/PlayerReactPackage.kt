/*
 * Registers the player native module and its three view managers with React Native, building each
 * list on first request and reusing it afterwards.
 */
package com.zenrafen.player.rn

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.ReactPackage
import com.facebook.react.uimanager.ViewManager

class PlayerReactPackage : ReactPackage {

    private var nativeModules: MutableList<NativeModule>? = null
    private var viewModules: MutableList<ViewManager<*, *>>? = null


    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        // Later calls return this same list, so the module keeps the context from the first call
        // even if a different one is passed.
        if (nativeModules == null) {
            nativeModules = mutableListOf()
            nativeModules?.add(PlayerReactModule(reactContext))
        }
        return nativeModules ?: emptyList()
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        if (viewModules == null) {
            viewModules = mutableListOf()
            viewModules?.add(ReactPlayerViewManager())
            viewModules?.add(ReactMidrollViewManager())
            viewModules?.add(ReactPlayerWebViewManager())
        }
        return viewModules ?: emptyList()
    }
}
