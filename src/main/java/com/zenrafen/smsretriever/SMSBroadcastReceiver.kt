/*
 * Turns an SMS Retriever broadcast into a React Native event. onReceive accepts only the
 * retrieved-SMS action with a success status and hands the text to receiveMessage. receiveMessage
 * pulls out the first six-digit run and wraps it as "otp". sendJSEvent then emits it under EVENT
 * through the context given at construction.
 */
package com.zenrafen.smsretriever

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.zenrafen.player.rn.IReactNativeEventEmitter
import java.util.regex.Pattern

class SMSBroadcastReceiver : BroadcastReceiver, IReactNativeEventEmitter {
    /**
     * Any six consecutive digits match, wherever they sit in the text. For "Code 123456 expires"
     * the match is "123456", and for "1234567" it is the first six, "123456".
     */
    private val otpRegex = "(|^)\\d{6}"
    private var context: ReactApplicationContext? = null

    /**
     * With this constructor the context stays null, so receiveMessage drops every message.
     */
    constructor() : super()

    constructor(reactContext: ReactApplicationContext):super() {
        this.context = reactContext
    }

    /**
     * Returns the first match, or null when the text has no six-digit run.
     */
    private fun filterOutOTP(sms: String): String? {
        val pattern = Pattern.compile(otpRegex)
        val matcher = pattern.matcher(sms)
        var otp: String? = null
        if (matcher.find()) {
            otp = matcher.group(0)
        }
        return otp
    }

    private fun receiveMessage(message: String) {
        val context = this.context
        // Messages are dropped, not queued, while the JS runtime is not running.
        if (context == null || !context.hasActiveCatalystInstance()) {
            return
        }
        val writableMap = WritableNativeMap()
        // A message with no code still sends the event, with "otp" set to null.
        writableMap.putString("otp", this.filterOutOTP(message))
        sendJSEvent(EVENT, writableMap);
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION != intent.action) {
            return
        }
        val extras: Bundle? = intent.extras
        if (extras != null) {
            val message = extras.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String?;
            val status = extras.get(SmsRetriever.EXTRA_STATUS);
            when ((status as Status).statusCode) {
                // Other status codes, such as a timeout, send nothing to JS.
                CommonStatusCodes.SUCCESS -> message?.let { this.receiveMessage(it) }
            }
        }
    }

    companion object  {
        const val EVENT = "video-app/Auth/OTP_RECEIVE_SUCCESS"
    }

    override fun sendJSEvent(EVENT: String?, params: Any?) {
        val context = this.context
        if (context != null && EVENT != null) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(EVENT, params);
        }
    }
}
