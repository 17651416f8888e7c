/*
 * Wraps content media sources with IMA ads through ExoPlayer's AdsMediaSource and reports the ad
 * lifecycle through ConvivaAnalyticsService. checkAndCreateAdsMediaSource is the entry point: it
 * keeps one loader per ad tag URI, builds the loader lazily in createAdsMediaSource, and releases
 * it when the tag changes or becomes empty. Loader callbacks feed analytics and, on completion or
 * load error, call finishAdSession, which releases the loader and signals the start of content.
 * Loader release and overlay changes run on the UI thread. isAdPlaying marks an open ad session.
 */
package com.zenrafen.player.ad

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout

import com.facebook.react.bridge.UiThreadUtil
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.source.ads.AdsLoader
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.zenrafen.player.ConvivaAnalyticsService
import com.zenrafen.player.PlayerControlListener
import com.zenrafen.player.PlayerStateListener

class ImaAds internal constructor(
    private val context: Context,
    private val playerListener: PlayerStateListener?,
    private val playerView: PlayerView,
    playerControlListener: PlayerControlListener,
    private val mediaDataSourceFactory: DataSource.Factory?
) : AdController {
    private var adsLoader: AdsLoader?
    private val imaAdsEventListener: ImaAdsEventListener
    private var loadedAdTagUri: Uri? = null
    private val TAG = ImaAds::class.java.simpleName
    private var adsViewWidth = 0
    private var adsViewHeight = 0
    private var adUiViewGroup: ViewGroup? = null
    /**
     * Passed to the loader builder as its media load timeout of 9 seconds.
     */
    private val MEDIA_LOAD_TIMEOUT_MS = 9_000 // in milliseconds

    private fun clearAllAdViews() {
        // This removes every overlay child, not only the ad container.
        playerView.overlayFrameLayout?.removeAllViews()
        adUiViewGroup = null
    }

    private fun createAdsMediaSource(mediaSource: MediaSource?, adsUrl: String?, type: VideoAdsData.AdType?): MediaSource? {
        val adTagUri = Uri.parse(adsUrl)
        // A loader is built, and analytics set up for it, only when none exists, which is at first
        // use or after releaseAd has cleared it. Otherwise the existing loader is reused and only
        // resized.
        if (adsLoader == null) {
            adsLoader = ImaAdsLoader.Builder(context)
                .setMediaLoadTimeoutMs(MEDIA_LOAD_TIMEOUT_MS)
                .buildForAdTag(adTagUri, imaAdsEventListener)
            ConvivaAnalyticsService.initializeAdsAnalytics(adsLoader as ImaAdsLoader,adsUrl,type)
        }

        (adsLoader as ImaAdsLoader?)?.setAdViewSize(
            adsViewWidth,
            adsViewHeight
        )

        // The overlay container is added once. The player is bound to the loader on the UI thread,
        // where the player view lives.
        UiThreadUtil.runOnUiThread {
            if (adUiViewGroup == null) {
                adUiViewGroup = FrameLayout(context)
                playerView.overlayFrameLayout?.addView(adUiViewGroup)
            }
            adsLoader?.setPlayer(playerView.player)
        }

        val mediaSourceFactory: DefaultMediaSourceFactory = DefaultMediaSourceFactory(context)
        // Callers must pass a non-null content source. The tag URI serves as both the ads request
        // and the ads id, and playerView provides the ad overlay.
        return AdsMediaSource(mediaSource!!, DataSpec(adTagUri), adTagUri, mediaSourceFactory, adsLoader!!, playerView)
    }

    private fun finishAdSession(listener: PlayerStateListener?) {
        if (listener != null) {
            // false keeps the overlay views, which only releaseAd(true) clears.
            releaseAd(false)
            listener.onAdPlaybackComplete(null)
            // The signal to start content is sent only when an ad session was open, so a second
            // finish call does not repeat it.
            if (isAdPlaying()) {
                listener.onPlaybackStart()
                listener.onStopLoading()
            }
            isAdPlaying = false
        }
    }

    private var isAdPlaying = false

    init {
        imaAdsEventListener = object : ImaAdsEventListener{
            override fun onAdLoaded(ad: Ad) {
                ConvivaAnalyticsService.reportAdLoaded(ad)
                // The ratio comes from the last setViewSize call. For example, 1280 by 720 gives
                // about 1.78.
                playerListener?.requestPlayerViewRerender(adsViewWidth.toDouble() / adsViewHeight)
            }

            override fun onAdLoadError(s: String?, b: Boolean?) {
                // This forwards to the non-null overload below.
                this.onAdLoadError(s!!,b!!)
            }

            override fun onAdStarted(ad: Ad) {
                ConvivaAnalyticsService.reportAdsStarted(ad)
            }

            fun onAdLoadError(message : String, errorOccurred : Boolean){
                if (errorOccurred) {
                    // When errorOccurred is true, a break start is reported before the failure, so
                    // the analytics see a break that failed.
                    ConvivaAnalyticsService.reportAdsBreakStarted()
                }
                ConvivaAnalyticsService.reportAdFailed(message)
                playerControlListener.onAdLoadedError()
                finishAdSession(playerListener)

            }

            override fun onAdCompleted() {
                ConvivaAnalyticsService.reportAdsEnded()
                finishAdSession(playerListener)
            }

            override fun onAdContentPauseRequested() {
                ConvivaAnalyticsService.reportAdsBreakStarted()
            }

            override fun onAdContentResumeRequested() {
                ConvivaAnalyticsService.reportAdsBreakEnded()
                // Content playback is reported as starting again, with the player's content
                // duration.
                ConvivaAnalyticsService.reportPlaybackStarted(playerView.player?.duration)
            }



        }
        adsLoader = null
    }

    override fun setAdTimeout(timeout: Long) {}

    override fun checkAndCreateAdsMediaSource(
        mediaSource: MediaSource?,
        adsUrl: String?,
        enabled: Boolean,
        adType: VideoAdsData.AdType?
    ): MediaSource? {
        var mediaSource: MediaSource? = mediaSource
        if (!TextUtils.isEmpty(adsUrl)) {
            val adTagUri = Uri.parse(adsUrl)
            // A new tag releases the old loader, so createAdsMediaSource builds a fresh one. The
            // same tag reuses the loader that is already there.
            if (adTagUri != loadedAdTagUri) {
                releaseAd(false)
                loadedAdTagUri = adTagUri
            }
            val adsMediaSource = createAdsMediaSource(mediaSource, adsUrl, adType)
            if (adsMediaSource != null) {
                mediaSource = adsMediaSource
                // The session is marked as playing, and the listener told an ad loaded, as soon as
                // the source is wrapped, before the loader reports any ad.
                isAdPlaying = true
                playerListener?.onAdLoaded(null)
            } else {
                Log.d(TAG, "ERROR = 2131886342")
            }
        } else {
            // Without a tag, the loader and overlay views are released and the content source is
            // returned unchanged.
            releaseAd(true)
        }
        return mediaSource
    }

    override fun releaseAd(clearAll: Boolean) {
        // This is cleared first, so the next call to checkAndCreateAdsMediaSource treats any tag
        // as new.
        loadedAdTagUri = null
        // When no loader exists, nothing further is done, including the clearing of views.
        if (adsLoader == null) {
            return
        }
        UiThreadUtil.runOnUiThread {
            // The null check is repeated because the runnable may run after another release has
            // already cleared the loader.
            if (adsLoader != null) {
                adsLoader?.release()
                adsLoader = null
            }
            if (clearAll) clearAllAdViews()
        }
    }

    override fun pauseAdPlayback() {
        // Do Nothing.
    }

    override fun setViewSize(width: Int, height: Int) {
        this.adsViewWidth = width
        this.adsViewHeight = height
        // Without a loader, the stored size is applied when createAdsMediaSource builds one.
        if (adsLoader != null) {
            (adsLoader as ImaAdsLoader).setAdViewSize(
                this.adsViewWidth,
                this.adsViewHeight
            )
        }
    }

    override fun startAdPlayback(placementId: String?) {
        isAdPlaying = true
    }

    override fun isAdPlaying(): Boolean {
        return isAdPlaying
    }

}
