/*
 * Exposes a React Native native module named "DeepLink" with two JS-callable methods. The first
 * hands JavaScript the "deeplink" extra from the current activity's intent and then removes it, so
 * each link is delivered once. The second launches a fixed external app package. If that launch
 * throws, it opens the package's store page in a new task and shows a toast.
 */
package com.zenrafen

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class DeepLinkModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    companion object {
        private const val TAG = "DeepLinkModule"
        private const val DURATION_SHORT_KEY = "SHORT"
        private const val DURATION_LONG_KEY = "LONG"
    }

    override fun getName(): String {
        return "DeepLink"
    }


    @ReactMethod
    fun getFcmDeeplink(callback: Callback?) {
        try {
            // With no callback or no current activity, this returns inside the try, so the
            // empty-string invoke at the end is skipped and JS receives nothing.
            if (callback == null || currentActivity == null) {
                return
            }

            val intent = currentActivity?.intent

            if (intent != null && intent.extras != null && intent.extras?.containsKey("deeplink") == true) {
                callback.invoke(intent.extras?.get("deeplink"))
                // After delivery the extra is removed, so a later call on the same intent falls
                // through and the callback gets an empty string.
                intent.removeExtra("deeplink")
                return
            }
        } catch (e: Exception) {
            e.message?.let { Log.e(TAG, it) }
        }
        // Reached when there is no deeplink extra or an exception was caught, and JS receives "".
        callback?.invoke("")
    }

    @ReactMethod
    fun openNickDeepLink() {
        try {
            val launchIntent: Intent? =
                reactApplicationContext.packageManager.getLaunchIntentForPackage("com.nickappintl.android.nickelodeon")
            reactApplicationContext.startActivity(launchIntent)
        } catch (e: java.lang.Exception) {
            // Fall back to the store page when the app cannot be launched
            val intent2 = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.nickappintl.android.nickelodeon&hl=id")
            )
            intent2.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            reactApplicationContext.startActivity(intent2)
            Toast.makeText(
                reactApplicationContext,
                "app not available",
                Toast.LENGTH_LONG
            ).show()
        }
    }


}
