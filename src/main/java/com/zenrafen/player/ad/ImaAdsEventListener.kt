package com.zenrafen.player.ad

import com.google.ads.interactivemedia.v3.api.Ad

/**
 * What ImaAdsLoader reports to the app. onAdLoadError's flag is true when the ads failed before an
 * ad break started.
 */
interface ImaAdsEventListener {
    fun onAdLoaded(ad: Ad)
    fun onAdLoadError(message: String?, errorOccurred: Boolean?)
    fun onAdStarted(ad: Ad)
    fun onAdCompleted()
    fun onAdContentPauseRequested()
    fun onAdContentResumeRequested()
}
