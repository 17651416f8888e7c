/*
 * Shows a Facebook in-stream video ad as a view over the player and returns to content when the ad
 * ends, fails or times out. A fetch starts only once both a placement id (from startAdPlayback)
 * and a non-zero view size (from setViewSize) are known, so whichever of the two calls comes later
 * starts it. A delayed main-thread runnable enforces adTimeoutMs: a load that arrives after the
 * deadline is ignored, while an earlier load cancels the runnable. Every ending path runs clearAds
 * and then startPlayback.
 */
package com.zenrafen.player.ad

import android.content.res.Resources
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.InstreamVideoAdListener
import com.facebook.react.uimanager.ThemedReactContext
import com.google.android.exoplayer2.source.MediaSource
import com.zenrafen.R
import com.zenrafen.common.constants.utils.AppUtil
import com.zenrafen.player.PlayerControlListener
import com.zenrafen.player.PlayerStateListener

class FacebookInStreamAds internal constructor(
    private val adViewControlListener: AdViewControlListener,
    private val mReactContext: ThemedReactContext,
    private val playerControlListener: PlayerControlListener,
    private val mPlayerListener: PlayerStateListener?
) :
    AdController {
    /**
     * The timeout runnable is posted here, so it runs on the main thread.
     */
    private val mainHandler = Handler(mReactContext.mainLooper)
    private val TAG = FacebookInStreamAds::class.java.simpleName
    private var adTimeoutRunnable: Runnable? = null
    private var adTimeoutMs: Long = 0
    private val adContent: LinearLayout
    private val view: View
    private var adReady = false
    private var instreamVideoAdView: FacebookInstreamVideoAdView? = null
    private var adSize: AdSize? = null
    private var placementId: String? = null
    private var viewSizeSet = false
    private var viewWidth = 0
    private var viewHeight = 0
    private var isAdPlaying = false

    private fun addAdViewToContent() {
        if (adContent != null) {
            if (instreamVideoAdView != null) {
                val params = WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
                )
                params.gravity = Gravity.CENTER
                // Adding a view that already has a parent throws, so a repeated attach only
                // re-measures and shows the ad.
                if (instreamVideoAdView?.getParent() != adContent) {
                    adContent.addView(instreamVideoAdView, params)
                }
                // adContent is not attached to a window yet, so it is measured and laid out by
                // hand to the exact stored player size.
                adContent.measure(
                    View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY)
                )
                adContent.layout(0, 0, viewWidth, viewHeight)
                showAd()
                adViewControlListener.addAdView(adContent)
                playerControlListener.stopLoading()

                // setViewSize only stores non-zero sizes, so the ratio is finite here. For
                // example, 1920 by 1080 gives about 1.78.
                val aspectRatio: Double = (viewWidth.toDouble() ) / viewHeight.toDouble()
                mPlayerListener?.requestPlayerViewRerender(aspectRatio)
            }
        }
    }

    /**
     * Hands the inflated root back through adViewPlaybackComplete and destroys the ad view.
     * adReady is left unchanged.
     */
    private fun clearAds() {
        if (adContent != null && view != null) {
            adContent.removeAllViews()
            adViewControlListener.adViewPlaybackComplete(view)
        }
        if (instreamVideoAdView != null) {
            instreamVideoAdView?.destroy()
            instreamVideoAdView = null
        }
        isAdPlaying = false
    }

    private fun createFbAd(placementId: String?) {
        val adFetchStartTime = System.currentTimeMillis()
        startAdFetchingTimer(adFetchStartTime)
        instreamVideoAdView = FacebookInstreamVideoAdView(mReactContext, placementId, adSize)
        instreamVideoAdView?.setAdListener(object : InstreamVideoAdListener {
            override fun onAdLoaded(ad: Ad) {
                // Once the deadline has passed, the timeout runnable has already resumed content,
                // so this late load is dropped.
                if (AdUtils.loadAdTimeout(adFetchStartTime, adTimeoutMs)) return
                AppUtil.removeRunnable(mainHandler, adTimeoutRunnable)
                adReady = true
                // If no size is known yet, setViewSize attaches the view later, because adReady is
                // now set.
                if (viewSizeSet) {
                    addAdViewToContent()
                }
            }

            override fun onError(ad: Ad, adError: AdError) {
                // Ad error callback
                Log.d(
                    TAG,
                    "ERROR Facebook ad loads fail. Error code = " + adError.errorCode + " msg: " + adError.errorMessage
                )
                // Both an error and the end of the ad go back to content through initializePlayer.
                initializePlayer()
            }

            override fun onAdVideoComplete(ad: Ad) {
                initializePlayer()
            }

            override fun onAdClicked(ad: Ad) {
                // Ad clicked callback
            }

            override fun onLoggingImpression(ad: Ad) {
                // Ad impression logged callback
            }
        })
        instreamVideoAdView?.setOnClickListener { }
        instreamVideoAdView?.loadAd()
    }

    private fun initializePlayer() {
        clearAds()
        playerControlListener.startPlayback()
    }

    private fun pxToDP(px: Int): Int {
        // This uses the system display density, not the context's. For example, 1080 px at density
        // 2.75 gives 392.7, which truncates to 392 dp.
        val displayMetrics = Resources.getSystem().displayMetrics
        return (px / displayMetrics.density).toInt()
    }


    private fun showAd() {
        if (instreamVideoAdView != null) {
            instreamVideoAdView?.show()
        }
    }

    private fun startAdFetchingTimer(startTime: Long) {
        // With a timeout of 0 no runnable is posted, and the ad is waited for with no limit.
        if (adTimeoutMs > 0) {
            adTimeoutRunnable = Runnable {
                // The check should pass here because the runnable fires after adTimeoutMs. It then
                // reports completion with no view and resumes content.
                if (AdUtils.loadAdTimeout(startTime, adTimeoutMs)) {
                    adViewControlListener.adViewPlaybackComplete(null)
                    initializePlayer()
                }
            }
            mainHandler.postDelayed(adTimeoutRunnable ?: Runnable { }, adTimeoutMs)
        }
    }

    override fun checkAndCreateAdsMediaSource(
        mediaSource: MediaSource?,
        adsUrl: String?,
        enabled: Boolean,
        adType: VideoAdsData.AdType?
    ): MediaSource? {
        // This controller never wraps the media source. Its ad is shown as a separate view
        // instead.
        return null;
    }

    override fun releaseAd(clearAll: Boolean) {
        pauseAdPlayback()
        clearAds()
        // The pending timeout is cancelled only when clearAll is set.
        if (clearAll) AppUtil.removeRunnable(mainHandler, adTimeoutRunnable)
    }

    override fun pauseAdPlayback() {

    }

    override fun setViewSize(width: Int, height: Int) {
        if (width != 0 && height != 0) {
            viewSizeSet = true
            viewWidth = width
            viewHeight = height
            // The ad size is given in dp, converted from the pixel size the player passes in.
            adSize = AdSize(pxToDP(width), pxToDP(height))
            if (placementId != null) {
                createFbAd(placementId)
            }
            if (adReady) {
                addAdViewToContent()
            }
        }
    }

    override fun isAdPlaying(): Boolean {
        return isAdPlaying
    }

    override fun setAdTimeout(timeout: Long) {
        adTimeoutMs = timeout
    }

    override fun startAdPlayback(adPlacementId: String?) {
        isAdPlaying = true
        placementId = adPlacementId
        // An existing ad view only needs a re-render. Without a size, the fetch waits for
        // setViewSize.
        if (instreamVideoAdView != null) {
            adViewControlListener.requestPlayerRerender()
        } else if (adSize != null) {
            createFbAd(placementId)
        }
    }

    init {
        val inflater = LayoutInflater.from(mReactContext)
        // The layout is inflated without a parent. clearAds and addAdViewToContent both work on
        // its adContent child.
        view = inflater.inflate(R.layout.preroll_layout, null)
        adContent = view.findViewById<View>(R.id.adContent) as LinearLayout
    }
}
