/*
 * Exposes buildCustomTab to JS, which opens a URL in a Custom Tab and then returns. It sets the
 * URL as the data of the CustomTabsIntent's intent, wraps that intent in an immutable
 * PendingIntent and sends it at once. A second PendingIntent, aimed at RNCustomTabsActivity, is
 * built and passed to the builder's setActionButton along with a white-tinted close icon.
 */
package com.zenrafen.RNCustomTabs

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.net.Uri

import androidx.appcompat.content.res.AppCompatResources
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.toBitmap

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class RNCustomTabsModule(reactContext: ReactApplicationContext?) : ReactContextBaseJavaModule(reactContext) {
  /**
   * Each PendingIntent gets its own request code, so the system does not treat the two as one.
   */
  private val customTabsActivityRequestCode = 152
  private val customTabsActivityLinkRequestCode = 151

  /**
   * JS uses the returned name to find this module under NativeModules.
   */
  override fun getName(): String {
    return "RNCustomTabsModule"
  }

  /**
   * Opens url via customTab.intent, with a close action that relaunches RNCustomTabsActivity.
   * Throws if the launch PendingIntent was cancelled.
   */
  @ReactMethod
  @Throws(PendingIntent.CanceledException::class)
  fun buildCustomTab(url: String) {
    val builder = CustomTabsIntent.Builder()
    val customTab = builder.build()

    val intent = Intent(reactApplicationContext, RNCustomTabsActivity::class.java).apply {
      putExtra(Intent.EXTRA_SUBJECT, "This is the link you were exploring")
    }

    // Recent Android versions require FLAG_IMMUTABLE. FLAG_UPDATE_CURRENT lets a repeat call
    // refresh the extras of an existing matching PendingIntent.
    val uri = PendingIntent.getActivity(
      reactApplicationContext,
      customTabsActivityRequestCode,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
    val actionIcon = AppCompatResources.getDrawable(
      reactApplicationContext,
      android.R.drawable.ic_menu_close_clear_cancel
    )

    // getDrawable can return null, and then no action button is set on the builder.
    if (actionIcon != null) {
      DrawableCompat.setTint(actionIcon, Color.WHITE)
      builder.setActionButton(
        actionIcon.toBitmap(),
        "Close and return",
        uri,
        false
      )
    }

    // Uri.parse does no validation, so a malformed string is still set as the intent data.
    customTab.intent.data = Uri.parse(url)
    PendingIntent.getActivity(
      reactApplicationContext,
      customTabsActivityLinkRequestCode,
      customTab.intent,
      PendingIntent.FLAG_IMMUTABLE
    ).send()
  }
}
