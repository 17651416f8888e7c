/*
 * Shows an InMobi native ad as a preroll and hands control back to the player when it ends.
 * startAdPlayback creates and loads the ad on first use and starts a timeout if one was set. The
 * ad view is built only once both the load has succeeded and a non-zero view size is known, in
 * whichever order those arrive. Failure, timeout, completion and a skip all go through
 * initializePlayer, which clears the ad and starts playback. adPlaying, nativeAd and the ready and
 * size flags are shared by the public calls, the SDK listener and the main-thread timeout
 * runnable.
 */
package com.zenrafen.player.ad

import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import com.facebook.react.uimanager.ThemedReactContext
import com.google.android.exoplayer2.source.MediaSource
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiNative
import com.zenrafen.R
import com.zenrafen.common.constants.utils.AppUtil
import com.zenrafen.player.PlayerControlListener
import com.zenrafen.player.PlayerStateListener

class InmobiNativeAds(
    private val adViewControlListener: AdViewControlListener,
    private val mReactContext: ThemedReactContext,
    private val playerControlListener: PlayerControlListener,
    private val mPlayerListener: PlayerStateListener?,
) : AdController {

    /**
     * Posts the timeout runnable on the React context's main looper.
     */
    private val mainHandler: Handler = Handler(mReactContext.mainLooper)
    private var adPlaying: Boolean = false


    private var adReady = false;

    private val view: View
    private val adContent: LinearLayout

    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    private var viewSizeSet = false

    private var nativeAd: InMobiNative? = null
    private var adTimeoutMs: Long = 0

    private var adTimeoutRunnable: Runnable? = null

    init {
        view = LayoutInflater.from(mReactContext).inflate(R.layout.preroll_layout, null)
        adContent = view.findViewById(R.id.adContent);
    }

    override fun isAdPlaying(): Boolean {
        return this.adPlaying
    }

    override fun pauseAdPlayback() {
        nativeAd?.pause()
    }

    /**
     * A null nativeAd means no ad has been created yet, or clearAds destroyed the last one, so a
     * fresh ad is built; otherwise the paused ad resumes.
     */
    override fun startAdPlayback(adId: String?) {
        adPlaying = true
        if (nativeAd == null) {
            val placementId = AppUtil.parseLongWithCatch(adId)
            createInmobiAd(placementId)
        } else {
            nativeAd?.resume()
        }
    }

    override fun releaseAd(removeTimeout: Boolean) {
        pauseAdPlayback()
        clearAds()
        if (removeTimeout) {
            AppUtil.removeRunnable(mainHandler, adTimeoutRunnable)
        }
    }

    override fun setViewSize(width: Int, height: Int) {
        // Zero sizes are ignored, so viewSizeSet stays false and the ad view is not built until a
        // real size arrives.
        if (width != 0 && height != 0) {
            viewSizeSet = true
            this.viewWidth = width
            this.viewHeight = height
            if (adReady) {
                addAdViewToContent()
            }
        }
    }

    /**
     * Read only when createInmobiAd starts its timer, so it must be set before startAdPlayback to
     * take effect; zero or less means no timeout.
     */
    override fun setAdTimeout(adTimeoutMs: Long) {
        this.adTimeoutMs = adTimeoutMs
    }

    override fun checkAndCreateAdsMediaSource(
        mediaSource: MediaSource?,
        adId: String?,
        requireVideoAd: Boolean,
        adType: VideoAdsData.AdType?
    ): MediaSource? {
        // Always returns null; this controller supplies its ad as a view, not as a media source.
        return null
    }

    private fun createInmobiAd(placementId: Long) {
        val adFetchStartTimeMs = System.currentTimeMillis()

        startAdFetchingTimer(adFetchStartTimeMs)
        val inMobiAdListener = object : InMobiNative.NativeAdListener {
            override fun onAdLoadSucceeded(inMobiNative: InMobiNative) {
                // A load that finishes after the timeout window is dropped, because by then the
                // timeout runnable has already handed over to the player.
                if (AdUtils.loadAdTimeout(adFetchStartTimeMs, adTimeoutMs)) {
                    return
                }
                AppUtil.removeRunnable(mainHandler, adTimeoutRunnable)
                adReady = true
                if (viewSizeSet) {
                    addAdViewToContent()
                }
                // Passes width over height; for example, 1280 by 720 gives about 1.78.
                mPlayerListener?.requestPlayerViewRerender((viewWidth.toDouble() / viewHeight))
            }

            override fun onAdLoadFailed(
                inMobiNative: InMobiNative,
                inMobiAdRequestStatus: InMobiAdRequestStatus
            ) {
                Log.d(TAG, "Inmobi preroll ad failed to load with error: " + inMobiAdRequestStatus.message)
                adPlaying = false;
                initializePlayer()
            }

            override fun onAdFullScreenDisplayed(inMobiNative: InMobiNative) {
            }

            override fun onAdFullScreenDismissed(inMobiNative: InMobiNative) {
            }

            override fun onAdFullScreenWillDisplay(inMobiNative: InMobiNative) {
            }

            override fun onUserWillLeaveApplication(inMobiNative: InMobiNative) {
                nativeAd?.pause()
            }

            override fun onAdImpressed(inMobiNative: InMobiNative) {
            }

            override fun onAdClicked(inMobiNative: InMobiNative) {
                nativeAd?.pause()
            }

            override fun onAdStatusChanged(inMobiNative: InMobiNative) {
            }

            override fun onMediaPlaybackComplete(inMobiNative: InMobiNative) {
                initializePlayer()
            }

            override fun onUserSkippedMedia(inMobiNative: InMobiNative) {
                initializePlayer()
            }
        }


        nativeAd = InMobiNative(mReactContext, placementId, inMobiAdListener)
        nativeAd?.load()
    }

    private fun clearAds() {
        // Removes the ad view and tells the listener this layout is done. It then destroys
        // nativeAd and sets it to null, so the next startAdPlayback loads a new ad.
        adContent.removeAllViews();
        adViewControlListener.adViewPlaybackComplete(view)
        nativeAd?.let {
            it.destroy()
            nativeAd = null
        }
        adPlaying = false
    }


    private fun addAdViewToContent() {
        val adView: View? = nativeAd?.getPrimaryViewOfWidth(mReactContext, adContent, adContent, viewWidth)
        // WindowManager.LayoutParams is a ViewGroup.LayoutParams, so here it simply makes the ad
        // view fill adContent.
        val lp: WindowManager.LayoutParams = WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        lp.gravity = Gravity.CENTER
        adContent.addView(adView, lp)
        // Measured with EXACTLY specs and laid out at the origin, because the layout was inflated
        // with no parent and would not otherwise get a size before it is handed to the listener.
        adContent.measure(
            View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY)
        )
        adContent.layout(0, 0, viewWidth, viewHeight)
        adViewControlListener.addAdView(adContent)
        playerControlListener.stopLoading()
    }

    internal fun initializePlayer() {
        clearAds()
        playerControlListener.startPlayback()
    }


    private fun startAdFetchingTimer(adFetchStartTime: Long) {
        if (adTimeoutMs > 0) {
            // When it fires, it checks the elapsed time again before reporting no ad view and
            // handing over to the player.
            adTimeoutRunnable = Runnable {
                if (AdUtils.loadAdTimeout(adFetchStartTime, adTimeoutMs)) {
                    // cancel the ad loading as ads are not getting loaded in the timeoutMs milli seconds
                    adViewControlListener.adViewPlaybackComplete(null)
                    initializePlayer()
                }
            }
            mainHandler.postDelayed(adTimeoutRunnable!!, adTimeoutMs)
        }
    }

    companion object {
        private val TAG: String = InmobiNativeAds::class.java.simpleName
    }
}
