/*
 * Contract shared by the ad back ends: optionally wrapping a content media source with ads, sizing
 * the ad view, and starting, pausing and releasing ads.
 */
package com.zenrafen.player.ad

import com.google.android.exoplayer2.source.MediaSource

interface AdController {
    fun checkAndCreateAdsMediaSource(mediaSource: MediaSource?, adsUrl: String?, adTagUrlChanged : Boolean, adType: VideoAdsData.AdType?) : MediaSource?
    fun releaseAd(clearAll: Boolean)
    fun setAdTimeout(timeout: Long)
    fun setViewSize(width: Int, height: Int)

    fun startAdPlayback(adPlacementId: String?)
    fun pauseAdPlayback()
    fun isAdPlaying() : Boolean
}
