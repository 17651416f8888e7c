/*
 * Connects the IMA SDK to ExoPlayer's ad insertion. start creates the IMA loader and requests the
 * ad tag. onAdsManagerLoaded turns IMA's cue points into the ad groups of an AdPlaybackState. IMA
 * then drives playback through the VideoAdPlayer methods: loadAd fills in the ad URIs that the
 * player plays, and the player's position changes and end of playback flow back to IMA as ended
 * ads and content completion through the registered callbacks. Every change to the ad state goes
 * through updateState, which stores it and forwards it to the current AdsLoader listener. A
 * main-looper time-out, cancelled when ads load or fail, skips the ad groups so the content plays.
 */
package com.zenrafen.player.ad

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ads.AdPlaybackState
import com.google.android.exoplayer2.source.ads.AdsLoader
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.ui.AdViewProvider
import com.google.android.exoplayer2.upstream.DataSpec
import java.io.IOException

/**
 * The app's AdsLoader for ExoPlayer's AdsMediaSource on the IMA SDK: it requests the ad tag, hands
 * IMA's ad breaks to the player as an AdPlaybackState and plays the ads in the player (IMA's
 * VideoAdPlayer). When no ads arrive within the media load time-out, or IMA reports an error, the
 * ads not yet played are skipped so that the content plays.
 */
class ImaAdsLoader private constructor(
    private val context: Context,
    private val adTagUri: Uri,
    private val mediaLoadTimeoutMs: Int,
    private val eventListener: ImaAdsEventListener
) : AdsLoader, Player.EventListener, VideoAdPlayer {

    class Builder(private val context: Context) {
        /**
         * Zero or less means no time-out: the VAST load time-out, the video load time-out and the
         * main-looper time-out are each set only when this is positive.
         */
        private var mediaLoadTimeoutMs = 0

        fun setMediaLoadTimeoutMs(mediaLoadTimeoutMs: Int): Builder {
            this.mediaLoadTimeoutMs = mediaLoadTimeoutMs
            return this
        }

        fun buildForAdTag(adTagUri: Uri, eventListener: ImaAdsEventListener) =
            ImaAdsLoader(context, adTagUri, mediaLoadTimeoutMs, eventListener)
    }

    /**
     * Runs loadTimeout on the main thread; the same handler removes it on load, error or release.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val sdkFactory = ImaSdkFactory.getInstance()
    private val callbacks = ArrayList<VideoAdPlayer.VideoAdPlayerCallback>()
    /**
     * Maps each IMA ad to its (ad group, index in group) slot in the AdPlaybackState. loadAd fills
     * it; adAt, stopAd and onPositionDiscontinuity read it back.
     */
    private val adPositions = HashMap<AdMediaInfo, Pair<Int, Int>>()
    private var player: Player? = null
    private var imaLoader: com.google.ads.interactivemedia.v3.api.AdsLoader? = null
    private var adsManager: AdsManager? = null
    private var listener: AdsLoader.EventListener? = null
    /**
     * Holds the ad tag URI until start replaces it with the id the media source passes, so a state
     * that skipAds builds before start carries the tag URI.
     */
    private var adsId: Any = adTagUri
    private var adPlaybackState: AdPlaybackState? = null
    private var adViewGroup: ViewGroup? = null
    private var adViewWidth = 0
    private var adViewHeight = 0
    private var mimeTypes: List<String> = emptyList()
    /**
     * True between IMA's CONTENT_PAUSE_REQUESTED and CONTENT_RESUME_REQUESTED; skipAds reports its
     * negation as "failed before a break started".
     */
    private var adBreakStarted = false
    /**
     * Makes adsManager.start run once, on the first LOADED event, even though LOADED can arrive
     * for each ad.
     */
    private var started = false
    /**
     * The ad last passed to playAd. It is cleared when the ad is stopped or the player leaves it,
     * and compared in playAd to tell a resume from a first play.
     */
    private var playingAd: AdMediaInfo? = null
    private val loadTimeout = Runnable { skipAds("No ads loaded in $mediaLoadTimeoutMs ms") }

    /**
     * May be called before start: the size is kept and re-applied in start once the ad view group
     * is known. Only existing layout params are changed.
     */
    fun setAdViewSize(width: Int, height: Int) {
        adViewWidth = width
        adViewHeight = height
        adViewGroup?.layoutParams?.let {
            it.width = width
            it.height = height
            adViewGroup?.requestLayout()
        }
    }

    override fun setPlayer(player: Player?) {
        // Detaches from the previous player first, so only one player at a time calls back into
        // this loader; passing null just detaches.
        this.player?.removeListener(this)
        this.player = player
        player?.addListener(this)
    }

    override fun setSupportedContentTypes(vararg contentTypes: Int) {
        // Turns ExoPlayer content types into the MIME types given to IMA's rendering settings:
        // TYPE_DASH and TYPE_HLS give one entry each, TYPE_OTHER gives five, and unknown types add
        // nothing. An empty result leaves IMA's default in place.
        mimeTypes = contentTypes.flatMap {
            when (it) {
                C.TYPE_DASH -> listOf("application/dash+xml")
                C.TYPE_HLS -> listOf("application/x-mpegURL")
                C.TYPE_OTHER -> listOf("video/mp4", "video/webm", "video/3gpp", "audio/mp4", "audio/mpeg")
                else -> emptyList()
            }
        }
    }

    override fun start(
        adsMediaSource: AdsMediaSource,
        adTagDataSpec: DataSpec,
        adsId: Any,
        adViewProvider: AdViewProvider,
        eventListener: AdsLoader.EventListener
    ) {
        listener = eventListener
        this.adsId = adsId
        // A state already exists after a stop, so the new listener gets it and no second ad
        // request is made.
        adPlaybackState?.let {
            eventListener.onAdPlaybackState(it)
            return
        }
        // A request is already pending from an earlier start; its result will reach the new
        // listener through updateState.
        if (imaLoader != null) return
        adViewGroup = adViewProvider.adViewGroup
        if (adViewWidth > 0 && adViewHeight > 0) setAdViewSize(adViewWidth, adViewHeight)
        // This loader is passed as the container's VideoAdPlayer, so IMA plays its ads through
        // loadAd and playAd here.
        val container = ImaSdkFactory.createAdDisplayContainer(adViewProvider.adViewGroup, this)
        imaLoader = sdkFactory.createAdsLoader(context, sdkFactory.createImaSdkSettings(), container).apply {
            addAdErrorListener { skipAds(it.error.message) }
            addAdsLoadedListener { onAdsManagerLoaded(it.adsManager) }
            requestAds(sdkFactory.createAdsRequest().apply {
                adTagUrl = adTagUri.toString()
                if (mediaLoadTimeoutMs > 0) setVastLoadTimeout(mediaLoadTimeoutMs.toFloat())
                setContentProgressProvider { contentProgress() }
            })
        }
        // Posted after the request is made; if it fires, skipAds publishes a state with every
        // group skipped.
        if (mediaLoadTimeoutMs > 0) handler.postDelayed(loadTimeout, mediaLoadTimeoutMs.toLong())
    }

    private fun onAdsManagerLoaded(manager: AdsManager) {
        handler.removeCallbacks(loadTimeout)
        adsManager = manager
        manager.addAdErrorListener { skipAds(it.error.message) }
        manager.addAdEventListener { onAdEvent(it) }
        // No cue points: a single ad break before the content. -1 is the break after it.
        val cuePoints = manager.adCuePoints.ifEmpty { listOf(0f) }
        // Cue points are in seconds; for example 0f becomes 0 µs, 30.5f becomes 30,500,000 µs, and
        // -1 becomes C.TIME_END_OF_SOURCE.
        val groupTimesUs = cuePoints.map {
            if (it < 0) C.TIME_END_OF_SOURCE else (it.toDouble() * C.MICROS_PER_SECOND).toLong()
        }
        // One ad group per cue point, with ad counts still unknown; loadAd sets each count when
        // the group's first ad arrives.
        updateState(AdPlaybackState(adsId, *groupTimesUs.toLongArray()))
        val settings = sdkFactory.createAdsRenderingSettings()
        if (mediaLoadTimeoutMs > 0) settings.setLoadVideoTimeout(mediaLoadTimeoutMs)
        if (mimeTypes.isNotEmpty()) settings.mimeTypes = mimeTypes
        // init runs only after the rendering settings are complete, because they are passed in
        // here.
        manager.init(settings)
    }

    private fun onAdEvent(event: AdEvent) {
        when (event.type) {
            AdEvent.AdEventType.LOADED -> {
                eventListener.onAdLoaded(event.ad)
                if (!started) {
                    started = true
                    adsManager?.start()
                }
            }
            AdEvent.AdEventType.STARTED -> eventListener.onAdStarted(event.ad)
            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                adBreakStarted = true
                eventListener.onAdContentPauseRequested()
            }
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                adBreakStarted = false
                eventListener.onAdContentResumeRequested()
            }
            AdEvent.AdEventType.ALL_ADS_COMPLETED -> eventListener.onAdCompleted()
            else -> {}
        }
    }

    /** Gives up the ads that are not played yet, so that the content plays, and reports why. */
    private fun skipAds(message: String?) {
        handler.removeCallbacks(loadTimeout)
        // Before any ads loaded there is no state: a new one with zero groups is published. The
        // loop does nothing then, but the player still receives a state. With two groups, both
        // come out skipped.
        var state = adPlaybackState ?: AdPlaybackState(adsId)
        for (group in 0 until state.adGroupCount) state = state.withSkippedAdGroup(group)
        updateState(state)
        eventListener.onAdLoadError(message, !adBreakStarted)
    }

    private fun updateState(state: AdPlaybackState) {
        adPlaybackState = state
        listener?.onAdPlaybackState(state)
    }

    private fun contentProgress(): VideoProgressUpdate {
        // IMA polls this for content progress. It gets NOT_READY while there is no player, while
        // an ad plays, or while the duration is unknown; otherwise it gets the position and
        // duration in milliseconds.
        val player = player ?: return VideoProgressUpdate.VIDEO_TIME_NOT_READY
        return if (player.isPlayingAd || player.duration == C.TIME_UNSET) VideoProgressUpdate.VIDEO_TIME_NOT_READY
        else VideoProgressUpdate(player.currentPosition, player.duration)
    }

    override fun stop(adsMediaSource: AdsMediaSource, eventListener: AdsLoader.EventListener) {
        // The stored state is kept, so a later start replays it instead of requesting ads again;
        // IMA is paused only if an ad was playing.
        listener = null
        if (player?.isPlayingAd == true) adsManager?.pause()
    }

    override fun handlePrepareComplete(adsMediaSource: AdsMediaSource, adGroupIndex: Int, adIndexInAdGroup: Int) {
        // Tells IMA's callbacks the ad in that slot is ready. Nothing happens when no ad was
        // loaded into the slot.
        adAt(adGroupIndex, adIndexInAdGroup)?.let { ad -> callbacks.forEach { it.onLoaded(ad) } }
    }

    override fun handlePrepareError(
        adsMediaSource: AdsMediaSource, adGroupIndex: Int, adIndexInAdGroup: Int, exception: IOException
    ) {
        // Marks the slot as failed so the player passes over it, then reports the error for the
        // matching IMA ad.
        adPlaybackState?.let { updateState(it.withAdLoadError(adGroupIndex, adIndexInAdGroup)) }
        adAt(adGroupIndex, adIndexInAdGroup)?.let { ad -> callbacks.forEach { it.onError(ad) } }
    }

    /**
     * Reverse lookup by slot with a linear scan over adPositions; null when no ad occupies it.
     */
    private fun adAt(group: Int, index: Int) = adPositions.entries.firstOrNull { it.value == Pair(group, index) }?.key

    override fun release() {
        // The time-out is removed first, so it cannot run skipAds on a released loader.
        handler.removeCallbacks(loadTimeout)
        setPlayer(null)
        adsManager?.destroy()
        adsManager = null
        imaLoader?.release()
        imaLoader = null
        listener = null
    }

    // VideoAdPlayer: IMA's ads play in the ExoPlayer through the AdPlaybackState.

    override fun loadAd(adMediaInfo: AdMediaInfo, adPodInfo: AdPodInfo) {
        // Ads that arrive before the cue points have produced a state are ignored.
        var state = adPlaybackState ?: return
        // Pod index -1 is the post-roll at C.TIME_END_OF_SOURCE; other pods are found by their
        // offset in µs. For example, an offset of 0 s matches group 0. With no match, the pod
        // index clamped to at least 0 is used.
        val timeUs = if (adPodInfo.podIndex == -1) C.TIME_END_OF_SOURCE
        else (adPodInfo.timeOffset * C.MICROS_PER_SECOND).toLong()
        val group = state.adGroupTimesUs.indexOfFirst { it == timeUs }.takeIf { it >= 0 } ?: adPodInfo.podIndex.coerceAtLeast(0)
        // IMA's ad position is 1-based; the playback state's index is 0-based.
        val index = adPodInfo.adPosition - 1
        adPositions[adMediaInfo] = Pair(group, index)
        // The count is set only once per group and is at least index + 1, so the URI below has a
        // slot. For example, totalAds 0 at adPosition 2 gives a count of 2.
        if (state.adGroups[group].count == C.LENGTH_UNSET) {
            state = state.withAdCount(group, maxOf(adPodInfo.totalAds, index + 1))
        }
        updateState(state.withAdUri(group, index, Uri.parse(adMediaInfo.url)))
    }

    override fun playAd(adMediaInfo: AdMediaInfo) {
        // The same ad being played again counts as a resume after pauseAd.
        val resumed = playingAd == adMediaInfo
        playingAd = adMediaInfo
        callbacks.forEach { if (resumed) it.onResume(adMediaInfo) else it.onPlay(adMediaInfo) }
    }

    override fun pauseAd(adMediaInfo: AdMediaInfo) {
        callbacks.forEach { it.onPause(adMediaInfo) }
    }

    override fun stopAd(adMediaInfo: AdMediaInfo) {
        // A stopped ad is marked skipped in its slot, so the player moves past it.
        adPositions[adMediaInfo]?.let { (group, index) ->
            adPlaybackState?.let { updateState(it.withSkippedAd(group, index)) }
        }
        if (playingAd == adMediaInfo) playingAd = null
    }

    override fun addCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
        callbacks.add(callback)
    }

    override fun removeCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
        callbacks.remove(callback)
    }

    override fun getAdProgress(): VideoProgressUpdate {
        val player = player
        // IMA gets ad progress only while this loader has an ad in play and the player is actually
        // in an ad.
        return if (player == null || playingAd == null || !player.isPlayingAd) VideoProgressUpdate.VIDEO_TIME_NOT_READY
        else VideoProgressUpdate(player.currentPosition, player.duration)
    }

    /**
     * The player's volume runs from 0 to 1 and is reported as 0 to 100; with no player, 100 is
     * reported.
     */
    override fun getVolume(): Int = ((player?.volume ?: 1f) * 100).toInt()

    // Player.EventListener: an ad that the player leaves has ended; the end of the content is told to IMA.

    @Deprecated("Deprecated in Player.EventListener")
    override fun onPositionDiscontinuity(reason: Int) {
        val ad = playingAd ?: return
        val (group, index) = adPositions[ad] ?: return
        val player = player ?: return
        // The player is still inside the same slot, so the ad has not ended.
        if (player.isPlayingAd && player.currentAdGroupIndex == group && player.currentAdIndexInAdGroup == index) return
        // The player left the slot: the ad is recorded as played in the state, and IMA is told it
        // ended.
        playingAd = null
        adPlaybackState?.let { updateState(it.withPlayedAd(group, index)) }
        callbacks.forEach { it.onEnded(ad) }
    }

    override fun onPlaybackStateChanged(state: Int) {
        // Reaching the end while not in an ad is reported to IMA as the end of the content.
        if (state == Player.STATE_ENDED && player?.isPlayingAd == false) {
            callbacks.forEach { it.onContentComplete() }
        }
    }
}
