/*
 * Exposes player and cast controls to JavaScript as the native module "PlayerModule". Almost every
 * method looks up the "MaxStreamPlayer" view manager through getViewManager and forwards the call
 * to it, doing nothing when the lookup fails. goBack targets "NativeWebView" instead, and the two
 * cast methods go straight to RNGCCastContext. Only closePlayer and goBack move their work onto
 * the UI thread; the others call the manager on whatever thread the bridge invokes them.
 */
package com.zenrafen.player.rn

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.uimanager.ViewManager
import com.zenrafen.MainApplication
import com.reactnative.googlecast.api.RNGCCastContext

class PlayerReactModule(context: ReactApplicationContext?) : ReactContextBaseJavaModule(context) {

    override fun getName() = PLAYER_REACT_MODULE

    @ReactMethod
    fun startFullScreenPostroll() {
        (getViewManager("MaxStreamPlayer") as ReactPlayerViewManager?)?.startFullScreenPostroll()
    }

    @ReactMethod
    fun startFullScreenMidroll() {
        (getViewManager("MaxStreamPlayer") as ReactPlayerViewManager?)?.startFullScreenMidroll()
    }

    @ReactMethod
    fun scrubberDragged(position: Int) {
        (getViewManager("MaxStreamPlayer") as ReactPlayerViewManager?)?.updatePlaybackPosition(position)
    }

    /**
     * Rewind and forward share one manager method; false selects rewind and true selects forward.
     */
    @ReactMethod
    fun rewindPressed() {
        (getViewManager("MaxStreamPlayer") as ReactPlayerViewManager?)?.forwardRewindPressed(false)
    }

    @ReactMethod
    fun toggleMute() {
        (getViewManager("MaxStreamPlayer") as ReactPlayerViewManager?)?.toggleMute()
    }

    @ReactMethod
    fun seekTo(position: Int) {
        (getViewManager("MaxStreamPlayer") as ReactPlayerViewManager?)?.seekTo(position)
    }

    @ReactMethod
    fun forwardPressed() {
        (getViewManager("MaxStreamPlayer") as ReactPlayerViewManager?)?.forwardRewindPressed(true)
    }

    @ReactMethod
    fun closePlayer() {
        // Checks the type instead of casting, then defers onHostDestroy to the UI thread.
        getViewManager("MaxStreamPlayer")?.let {
            if (it is ReactPlayerViewManager) {
                UiThreadUtil.runOnUiThread {
                    it.onHostDestroy()
                }
            }
        }
    }

    @ReactMethod
    fun startPlayback() {
        (getViewManager("MaxStreamPlayer") as ReactPlayerViewManager?)?.startPlayback()
    }

    @ReactMethod
    fun pausePlayback() {
        (getViewManager("MaxStreamPlayer") as ReactPlayerViewManager?)?.pausePlayback()
    }

    @ReactMethod
    fun adjustQualityAtIndex(index: Int) {
        (getViewManager("MaxStreamPlayer") as ReactPlayerViewManager?)?.onTrackSelected(index)
    }

    @ReactMethod
    fun selectSubtitleByUrl(url: String?, language: String) {
        (getViewManager("MaxStreamPlayer") as ReactPlayerViewManager?)?.onSubtitleSelected(url, language)
    }

    @ReactMethod
    fun selectAudioTrackWith(audioTrack: String?) {
        (getViewManager("MaxStreamPlayer") as ReactPlayerViewManager?)?.onAudioSelected(audioTrack)
    }

    /**
     * The callback is invoked exactly once: with the manager's playing flag, or with false when no
     * manager is found, because let otherwise yields a non-null Unit and the elvis branch is
     * skipped.
     */
    @ReactMethod
    fun isPlaybackPlayContent(callback: Callback) {
        (getViewManager("MaxStreamPlayer") as ReactPlayerViewManager?)?.let {
            callback.invoke(it.getIsPlayying())
        } ?: callback.invoke(false)
    }

    @ReactMethod
    fun updateCatchUpPlaybackUrl(url: String?) {
        (getViewManager("MaxStreamPlayer") as ReactPlayerViewManager?)?.updateCatchUpPlaybackUrl(url)
    }

    /**
     * Enables the cast mini controller on the cast context obtained for this React context.
     */
    @ReactMethod
    fun initialiseChromecast() {
        val rnCastContext = RNGCCastContext.getInstance(reactApplicationContext)
        rnCastContext.setInflateMiniController(true)
    }

    @ReactMethod
    fun goBack() {
        (getViewManager("NativeWebView") as ReactPlayerWebViewManager?)?.let {
            UiThreadUtil.runOnUiThread {
                it.onBackKeyPressed()
            }
        }
    }

    @ReactMethod
    fun setQueueItemsCount(queueItemCount: Int) {
        // Stored on RNGCCastContext itself, not on an instance, so it applies to every user of
        // that class.
        RNGCCastContext.queueItemCount = queueItemCount
    }

    // Finds a registered view manager by its React name, ignoring case.
    private fun getViewManager(vmName: String): ViewManager<*, *>? {
        // Any exception, including a failed cast to MainApplication, is swallowed and reported as
        // null, which turns the caller into a no-op.
        try {
            reactApplicationContext.applicationContext?.let { context ->
                val reactNativeHost = (context as MainApplication).reactNativeHost
                // Asks the instance manager for the view managers on each call; PlayerReactPackage
                // caches its list, so lookups keep returning the same manager objects.
                reactNativeHost.reactInstanceManager.createAllViewManagers(reactApplicationContext)
                    .forEach {
                        if (it.name.equals(vmName, true)) {
                            // The non-local return from the forEach lambda ends the lookup at the
                            // first match.
                            return it
                        }
                    }
            }
        } catch (e: Exception) {

        }
        return null
    }

    companion object {
        const val PLAYER_REACT_MODULE = "PlayerModule"
    }
}
