/*
 * Loads one InMobi banner as soon as the object is built and, once it loads, hands a laid-out
 * container holding it to the AdViewControlListener. The container is inflated from midroll_layout
 * with no parent. The banner is sized to the pixel width and height from AdUtils and pinned
 * bottom-centre. Display and dismissal are forwarded to React Native as onBannerAdsOpen and
 * onBannerAdsClose events, and load failures are only logged. Refresh stays off unless
 * setAutoRefresh is called.
 */
package com.zenrafen.player.ad

import android.util.Log
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.facebook.react.uimanager.ThemedReactContext
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.zenrafen.R
import com.zenrafen.player.rn.IReactNativeEventEmitter

class InmobiBannerAd(
    adViewControlListener: AdViewControlListener,
    reactContext: ThemedReactContext?,
    private val rnEmiter: IReactNativeEventEmitter?,
    placementId: Long
) {

    private val mBannerAd: InMobiBanner
    private val TAG: String = InmobiBannerAd::class.java.simpleName

    /**
     * Kotlin runs property initializers and init blocks in source order, so these two must stay
     * above init, which reads them.
     */
    private val bannerWidthPx = AdUtils.getBannerWidthInPixel(reactContext)
    private val bannerHeightPx = AdUtils.getBannerHeightInPixel(reactContext)

    init {
        val adContainer = LayoutInflater.from(reactContext)
            .inflate(R.layout.midroll_layout, null)
            .findViewById<RelativeLayout>(R.id.ad_container)

        mBannerAd = InMobiBanner(reactContext, placementId)
        mBannerAd.setListener(object : InMobiBanner.BannerAdListener {
            override fun onAdInteraction(inMobiBanner: InMobiBanner, map: Map<Any?, Any?>) {
            }

            override fun onAdLoadFailed(
                inMobiBanner: InMobiBanner,
                inMobiAdRequestStatus: InMobiAdRequestStatus
            ) {
                Log.d(TAG, "Banner ad failed to load with error: " + inMobiAdRequestStatus.message)
            }

            override fun onAdLoadSucceeded(inMobiBanner: InMobiBanner) {
                // Only a successful load measures the container, lays it out at the origin and
                // passes it on; a failed load never reaches addAdView.
                adContainer.measure(bannerWidthPx, bannerHeightPx)
                adContainer.layout(0, 0, bannerWidthPx, bannerHeightPx)
                adViewControlListener.addAdView(adContainer)
            }

            override fun onAdRewardActionCompleted(
                inMobiBanner: InMobiBanner,
                map: Map<Any?, Any?>
            ) {
            }

            override fun onAdDisplayed(inMobiBanner: InMobiBanner) {
                Log.d(TAG, "onAdDisplayed")
                rnEmiter?.sendJSEvent("onBannerAdsOpen", null)
            }

            override fun onUserLeftApplication(inMobiBanner: InMobiBanner) {
            }

            override fun onAdDismissed(inMobiBanner: InMobiBanner) {
                Log.d(TAG, "onAdDismissed")
                rnEmiter?.sendJSEvent("onBannerAdsClose", null)
            }
        })
        // setBannerLayoutParams needs mBannerAd, so it must follow its creation; adding the banner
        // to the container and loading come after.
        setBannerLayoutParams()
        adContainer.addView(mBannerAd)
        mBannerAd.load()
    }

    private fun setBannerLayoutParams() {
        val bannerLayoutParams = RelativeLayout.LayoutParams(bannerWidthPx, bannerHeightPx)
        bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        mBannerAd.layoutParams = bannerLayoutParams
    }

    fun setAutoRefresh(refreshInterval: Int) {
        mBannerAd.setEnableAutoRefresh(true)
        mBannerAd.setRefreshInterval(refreshInterval)
    }

}
