/*
 * Ad helpers that convert the fixed 320 by 50 dp banner size to pixels, read typed values from a
 * React Native ReadableMap with defaults for missing keys, and test whether an ad fetch has run
 * past its timeout.
 */
package com.zenrafen.player.ad

import android.content.Context

import com.facebook.react.bridge.ReadableMap

import kotlin.math.roundToInt

object AdUtils {
    private const val BANNER_WIDTH = 320
    private const val BANNER_HEIGHT = 50

    private fun toPixelUnits(context: Context?, dipUnit: Int): Int {
        // With a null context the density falls back to 0, so every result is 0. At density 2.0,
        // the 50 dp height gives 100 px.
        val density = context?.resources?.displayMetrics?.density ?: 0f
        return (dipUnit * density).roundToInt()
    }
    fun getBannerHeightInPixel(context: Context?): Int {
        return toPixelUnits(context, BANNER_HEIGHT)
    }

    fun getBannerWidthInPixel(context: Context?): Int {
        return toPixelUnits(context, BANNER_WIDTH)
    }

    fun getBoolFromReadableMap(map: ReadableMap, key: String?): Boolean {
        return if (map.hasKey(key ?: "")) map.getBoolean(key ?: "") else false
    }

    fun getStringFromReadableMap(map: ReadableMap?, key: String?): String? {
        // A null map or a missing key gives an empty string, not null.
        return if (map != null && map.hasKey(key ?: "")) map.getString(key ?: "") else ""
    }
    fun getIntFromReadableMap(map: ReadableMap, key: String?): Int {
        return if (map.hasKey(key ?: "")) map.getInt(key ?: "") else 0
    }
    fun loadAdTimeout(startingTime: Long, adTimeoutMS: Long): Boolean {
        // A timeout of 0 or less never expires. For example, with a start of 1000 ms, a timeout of
        // 5000 ms and a current time of 6000 ms, the elapsed 5000 is at least 5000, so the result
        // is true.
        return adTimeoutMS > 0 && System.currentTimeMillis() - startingTime >= adTimeoutMS
    }
}
