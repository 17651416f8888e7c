/*
 * Shared helpers for the player. It converts between seconds and milliseconds, takes a file
 * extension, and cancels a posted Runnable on a Handler. It also shows blocking alerts for rooted
 * or virtual devices and parses strings to Long with 0 as the fallback. None of them keep state.
 */
package com.zenrafen.common.constants.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.util.Log
import com.zenrafen.R
import java.util.concurrent.TimeUnit

object AppUtil {

    val castlabDrmUrl
        get() = "https://lic.drmtoday.com/license-proxy-widevine/cenc/"

    fun millisecToSec(milliseconds: Long): Long {
        // TimeUnit truncates, so 1999 ms becomes 1 s.
        return TimeUnit.MILLISECONDS.toSeconds(milliseconds)
    }

    fun secToMillisec(seconds: Long): Long {
        return TimeUnit.SECONDS.toMillis(seconds)
    }

    fun getExtension(fileName: String?): String {
        var type = ""
        val index: Int
        // Splitting "a.b.mp4" on a literal dot gives "mp4". A name with no dot returns the whole
        // name, "file." returns "", and null returns "".
        val i = fileName?.split("\\.".toRegex())?.toTypedArray()
        if ((i?.size ?: 0) > 0 && i != null) {
            index = i.size - 1
            type = i[index]
        }
        return type
    }

    fun removeRunnable(handler: Handler?, statsRunnable: Runnable?) {
        // Does nothing unless both arguments are non-null. Any exception is printed instead of
        // thrown.
        statsRunnable?.let {
            handler?.let {
                try {
                    handler.removeCallbacks(statsRunnable)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun showRootedDialog(context: Context) {
        showBlockingDialog(context, R.string.root_device_popup_title, R.string.root_device_popup_msg)
    }

    /**
     * The same blocking dialog, for a device that is a virtual machine.
     */
    fun showVMDialog(activity: Activity) {
        showBlockingDialog(activity, R.string.vm_device_popup_title, R.string.vm_device_popup_msg)
    }

    private fun showBlockingDialog(context: Context, titleId: Int, messageId: Int) {
        try {
            // The dialog has no buttons and cannot be cancelled, so the user cannot dismiss it.
            // Any exception from building or showing it is swallowed.
            val dialog = AlertDialog.Builder(context).create()
            dialog.setTitle(context.getString(titleId))
            dialog.setMessage(context.getString(messageId))
            dialog.setCancelable(false)
            dialog.show()
        } catch (ignored: Exception) {
        }
    }

    fun parseLongWithCatch(placementId: String?): Long {
        // "42" gives 42. Null, blank, non-numeric or out-of-range text gives 0, the same result as
        // a real "0".
        var longValue:Long = 0
        if (placementId != null) {
            try {
                longValue = placementId.toLong()
            } catch (e: Exception) {
                Log.d("AppUtil", "placementId not a numnber")
            }
        }
        return longValue
    }

}
