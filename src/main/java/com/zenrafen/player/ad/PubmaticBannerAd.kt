/*
 * Loads a PubMatic banner at construction and, on success, hands a measured container holding it
 * to the AdViewControlListener. The banner view is built from the current activity and initialised
 * with the publisher, profile and ad unit ids at a fixed 320x50 ad size. It is then sized to the
 * pixel dimensions from AdUtils and pinned bottom-centre in a container inflated from
 * midroll_layout. An inner listener logs failures and forwards open and close to React Native as
 * events.
 */
package com.zenrafen.player.ad

import android.util.Log
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.facebook.react.uimanager.ThemedReactContext
import com.zenrafen.R
import com.zenrafen.player.PlayerUtils
import com.zenrafen.player.rn.IReactNativeEventEmitter
import com.pubmatic.sdk.common.AdError2
import com.pubmatic.sdk.common.AdSize2
import com.pubmatic.sdk.openbid.banner.POBBannerView

class PubmaticBannerAd(
    private val adViewControlListener: AdViewControlListener,
    private val reactContext: ThemedReactContext?,
    private val rnEmiter: IReactNativeEventEmitter?,
    publisherId: String?,
    profileId: Int,
    adUnitId: String?
) {

    private val adContainer: RelativeLayout
    private val banner: POBBannerView

    /**
     * Declared above init because Kotlin initialises properties and init blocks in source order.
     */
    private val bannerWidthPx = AdUtils.getBannerWidthInPixel(reactContext)
    private val bannerHeightPx = AdUtils.getBannerHeightInPixel(reactContext)

    init {
        adContainer = LayoutInflater.from(reactContext)
            .inflate(R.layout.midroll_layout, null)
            .findViewById<RelativeLayout>(R.id.ad_container)

        banner = POBBannerView(reactContext?.currentActivity)
        // The requested ad size is fixed here, independent of the pixel size later used for the
        // layout params.
        banner.init(publisherId, profileId, adUnitId, AdSize2.BANNER_SIZE_320x50)
        banner.setListener(POBBannerViewListener())

        setBannerLayoutParams()

        adContainer.addView(banner)
        banner.loadAd()
    }

    private fun setBannerLayoutParams() {
        val bannerLayoutParams = RelativeLayout.LayoutParams(bannerWidthPx, bannerHeightPx)
        bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        banner.layoutParams = bannerLayoutParams
    }

    private inner class POBBannerViewListener: POBBannerView.POBBannerViewListener() {
        private val TAG = "POBBannerViewListener"

        override fun onAdReceived(view: POBBannerView) {
            adContainer.measure(bannerWidthPx, bannerHeightPx)
            adContainer.layout(0, 0, bannerWidthPx, bannerHeightPx)
            adViewControlListener.addAdView(adContainer)
        }

        override fun onAdFailed(view: POBBannerView, error: AdError2) {
            Log.d(TAG, "Banner ad failed to load with error: " + error)
        }

        override fun onAdOpened(view: POBBannerView) {
            Log.d(TAG, "onAdOpened")
            rnEmiter?.sendJSEvent("onBannerAdsOpen", null)
        }

        override fun onAdClosed(view: POBBannerView) {
            Log.d(TAG, "onAdClosed")
            rnEmiter?.sendJSEvent("onBannerAdsClose", null)
            // After closing, the window's decor view is passed to
            // PlayerUtils.hideSystemNavigationBar; the step is skipped when the context, activity
            // or window is missing.
            reactContext?.currentActivity?.window?.decorView?.let {
                PlayerUtils.hideSystemNavigationBar(it)
            }
        }

        override fun onAdClick(view: POBBannerView) {

        }

        override fun onAppLeaving(view: POBBannerView) {

        }

    }

}
