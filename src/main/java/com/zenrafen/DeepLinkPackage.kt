package com.zenrafen

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/**
 * Registers the deep link module with React Native. It supplies no view managers.
 */
class DeepLinkPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return mutableListOf(DeepLinkModule(reactContext))
    }
}
