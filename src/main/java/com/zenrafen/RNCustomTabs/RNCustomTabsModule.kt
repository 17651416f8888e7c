package com.zenrafen.RNCustomTabs

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.net.Uri

import androidx.core.graphics.drawable.b_2

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import d.a.k.a.a
import d.c.b.d_2

class RNCustomTabsModule(reactContext: ReactApplicationContext?) : ReactContextBaseJavaModule(reactContext) {
  /**
   * The two request codes must differ, or the action-button PendingIntent and the launch
   * PendingIntent would resolve to the same one.
   */
  private val customTabsActivityRequestCode = 152
  private val customTabsActivityLinkRequestCode = 151

  override fun getName(): String {
    return "RNCustomTabsModule"
  }

  /**
   * Opens url via customTab.a, with a close action that relaunches RNCustomTabsActivity. Throws if
   * the launch PendingIntent was cancelled.
   */
  @ReactMethod
  @Throws(PendingIntent.CanceledException::class)
  fun buildCustomTab(url: String) {
    val builder = d_2.a()
    val customTab = builder.a()

    val intent = Intent(reactApplicationContext, RNCustomTabsActivity::class.java).apply {
      putExtra(Intent.EXTRA_SUBJECT, "This is the link you were exploring")
    }

    // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with this request code
    // on each call.
    val uri = PendingIntent.getActivity(
      reactApplicationContext,
      customTabsActivityRequestCode,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT
    )
    val actionIcon = a.d(
      reactApplicationContext,
      android.R.drawable.ic_menu_close_clear_cancel
    )

    // If the icon fails to load, no action button is added.
    if (actionIcon != null) {
      androidx.core.graphics.drawable.a.n(actionIcon, Color.WHITE)
      builder.b(
        b_2.b(actionIcon),
        "Close and return",
        uri,
        false
      )
    }

    // Uri.parse does not validate, so a malformed url only fails when the intent is sent.
    customTab.a.data = Uri.parse(url)
    PendingIntent.getActivity(
      reactApplicationContext,
      customTabsActivityLinkRequestCode,
      customTab.a,
      0
    ).send()
  }
}
