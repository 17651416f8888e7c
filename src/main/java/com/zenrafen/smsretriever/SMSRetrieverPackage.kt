/*
 * Registers the SMS retriever native module with React Native: each react context gets a new
 * SMSRetrieverModule and no view managers.
 */
package com.zenrafen.smsretriever

import android.view.View
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.ReactPackage
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.uimanager.ReactShadowNode
import java.util.ArrayList
import java.util.Collections

class SMSRetrieverPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        val modules = ArrayList<NativeModule>()
        modules.add(SMSRetrieverModule(reactContext))
        return modules
    }

    /**
     * The module has no UI, so the list is empty.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<View, ReactShadowNode<*>>> {
        val viewManagers: List<ViewManager<View, ReactShadowNode<*>>> = Collections.emptyList();
        return viewManagers
    }
}
