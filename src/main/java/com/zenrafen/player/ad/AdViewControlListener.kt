package com.zenrafen.player.ad

import android.view.View

/**
 * Callbacks an ad controller uses to place its view, report an ad's end and ask for a re-render.
 */
interface AdViewControlListener {
    fun addAdView(adView: View)
    fun adViewPlaybackComplete(adView: View?)
    fun requestPlayerRerender()
}
