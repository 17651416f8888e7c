/*
 * Provides the "ReactMidrollView" component: a RelativeLayout that hosts a midroll banner ad
 * chosen by JavaScript props. createViewInstance stores the themed context and the ad_container,
 * the midrollObj prop builds an InMobi or PubMatic banner, and addAdView places ad views into that
 * container. sendJSEvent relays named events to JavaScript through the device event emitter.
 * reactContext and container are single fields, so they reflect the most recently created view.
 */
package com.zenrafen.player.rn

import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.zenrafen.R
import com.zenrafen.common.constants.utils.AppUtil
import com.zenrafen.player.ad.AdUtils
import com.zenrafen.player.ad.AdViewControlListener
import com.zenrafen.player.ad.InmobiBannerAd
import com.zenrafen.player.ad.PubmaticBannerAd
import com.zenrafen.player.ad.VideoAdsData

class ReactMidrollViewManager : SimpleViewManager<RelativeLayout>(), AdViewControlListener,
    IReactNativeEventEmitter {
    private var reactContext: ThemedReactContext? = null
    private var container: RelativeLayout? = null
    private var inmobiBannerAd: InmobiBannerAd? = null
    private var pubmaticBannerAd: PubmaticBannerAd? = null

    @ReactProp(name = "midrollObj", customType = "")
    fun setMidrollBannerData(
        midrollAdView: RelativeLayout?,
        midrollContentMap: ReadableMap
    ) {
        // adEngine is matched case-insensitively against the provider enum names; any other value
        // creates no ad and leaves the existing ad fields as they were.
        val adEngine =
            AdUtils.getStringFromReadableMap(midrollContentMap, "adEngine")
        if (adEngine.equals(VideoAdsData.AdsProvider.INMOBI.name, true)) {
            val midrollId =
                AdUtils.getStringFromReadableMap(midrollContentMap, "midrollId")
            val gapMidrollInSec =
                AdUtils.getIntFromReadableMap(midrollContentMap, "gapMidrollInSec")
            // The id arrives as a string in the map and is converted to a long for the InMobi ad.
            val midrollIdVal = AppUtil.parseLongWithCatch(midrollId)
            inmobiBannerAd = InmobiBannerAd(
                this, reactContext, this
                , midrollIdVal
            )
            inmobiBannerAd?.setAutoRefresh(gapMidrollInSec)
        } else if (adEngine.equals(VideoAdsData.AdsProvider.PUBMATIC.name, true)) {
            val pubId =
                AdUtils.getStringFromReadableMap(midrollContentMap, "pubId")
            val adUnitId =
                AdUtils.getStringFromReadableMap(midrollContentMap, "adUnitId")
            val profileId =
                AdUtils.getIntFromReadableMap(midrollContentMap, "profileId")
            pubmaticBannerAd = PubmaticBannerAd(this, reactContext, this, pubId, profileId, adUnitId)
        }
    }

    override fun createViewInstance(reactContext: ThemedReactContext): RelativeLayout {
        this.reactContext = reactContext

        val inflater = LayoutInflater.from(reactContext)
        // Inflated without a parent; only the inner ad_container is returned, with a bare
        // RelativeLayout as the fallback if that id is absent.
        val midrollView = inflater.inflate(R.layout.midroll_layout, null)
        container = midrollView.findViewById(R.id.ad_container)

        return container ?: RelativeLayout(reactContext)
    }

    override fun getName() = INMOBI_MIDROLL_AD_CLASS

    override fun addAdView(view: View) {
        // Skips views that already have a parent, since adding them again would make addView
        // throw.
        if (view.parent == null) {
            container?.addView(view)
            container?.requestLayout()
            container?.invalidate()
        }
    }

    override fun requestPlayerRerender() {}

    override fun sendJSEvent(eventName: String?, payload: Any?) {
        // Events are dropped silently when no view has been created yet or the name is null; the
        // payload is passed through unchanged, null included.
        reactContext?.let { reactContext ->
            eventName?.let {
                reactContext
                    .getJSModule(
                        DeviceEventManagerModule.RCTDeviceEventEmitter::class.java
                    )?.emit(eventName, payload)
            }
        }
    }

    override fun adViewPlaybackComplete(playerView: View?) {

    }


    companion object {
        const val INMOBI_MIDROLL_AD_CLASS = "ReactMidrollView"
    }
}
