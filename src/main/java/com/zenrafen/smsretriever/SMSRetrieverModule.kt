/*
 * Starts the Play services SMS Retriever for JS and keeps an SMSBroadcastReceiver registered on
 * the current activity while the host is in the foreground. The constructor builds a receiver
 * bound to the react context, subscribes to lifecycle events and tries a first registration. After
 * that, onHostResume registers and onHostPause and onHostDestroy unregister, with
 * isReceiverRegistered tracking the current state. getOtp only starts listening and settles its
 * promise with that outcome. The code itself reaches JS separately, as the receiver's event.
 */
package com.zenrafen.smsretriever

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task

class SMSRetrieverModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), LifecycleEventListener, ActivityEventListener {
    private val context: ReactApplicationContext
    private var verifyDeviceCallBack: Promise? = null
    private val mReceiver: BroadcastReceiver
    private var isReceiverRegistered = false

    /**
     * The activity may not exist yet at construction; this registration then does nothing and
     * onHostResume performs the first one.
     */
    init {
        context = reactContext;
        mReceiver = SMSBroadcastReceiver(reactContext);
        reactContext.addLifecycleEventListener(this);
        reactContext.addActivityEventListener(this);
        registerReceiver(mReceiver);
    }

    private fun registerReceiver(receiver: BroadcastReceiver?) {
        if (currentActivity == null) {
            return
        }
        // SEND_PERMISSION limits delivery to senders holding that permission, and the receiver is
        // exported so broadcasts from outside the app can reach it. A thrown error is printed and
        // leaves isReceiverRegistered false.
        isReceiverRegistered = try {
            ContextCompat.registerReceiver(
                currentActivity!!,
                receiver!!,
                IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
                SmsRetriever.SEND_PERMISSION,
                null,
                ContextCompat.RECEIVER_EXPORTED
            )
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false;
        }
    }

    private fun unregisterReceiver(receiver: BroadcastReceiver?) {
        if (currentActivity == null) return
        try {
            // The flag keeps pause and destroy from unregistering a receiver that was never
            // registered or was already removed.
            if (isReceiverRegistered) {
                currentActivity?.unregisterReceiver(receiver);
                isReceiverRegistered = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @ReactMethod
    fun getOtp(verifyDeviceSuccess: Promise) {
        // Each call replaces the stored promise, and both listeners read the field only when they
        // fire. So a task started earlier settles whichever promise was stored last.
        verifyDeviceCallBack = verifyDeviceSuccess
        val client = SmsRetriever.getClient(context);
        val task: Task<Void> = client.startSmsRetriever();
        // Resolving with true means only that listening started; the code arrives later through
        // the receiver's event.
        task.addOnSuccessListener(OnSuccessListener { verifyDeviceCallBack?.resolve(true) });
        task.addOnFailureListener { e: Exception ->
            verifyDeviceCallBack?.reject(
                e
            )
        }
    }

    /**
     * No-op; ActivityEventListener requires this method and onNewIntent below.
     */
    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onNewIntent(intent: Intent) {}

    override fun onHostResume() {
        registerReceiver(mReceiver)
    }

    override fun onHostPause() {
        unregisterReceiver(mReceiver)
    }

    override fun onHostDestroy() {
        unregisterReceiver(mReceiver)
    }

    /**
     * Name under which JS looks up this module.
     */
    override fun getName(): String {
        return "SMSRetriever"
    }

    private companion object {
        const val TAG = "SMSRetriever"
    }
}
