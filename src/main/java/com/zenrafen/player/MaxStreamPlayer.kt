/*
 * Wraps an ExoPlayer instance in a React Native player view. It builds the player, an optional DRM
 * session manager and a media source, and it reports playback state, duration, position, tracks,
 * errors and ads to a PlayerStateListener. Commands come in through the PlayerControlListener
 * overrides. startPlayer first sets up the ad controller, then calls initializePlayer.
 * initializePlayer creates the player only when `player` is null and prepares a source built by
 * createMediaSource. Player callbacks go to PlayerEventListener, which updates shared flags such
 * as playerIsReady, isTrackSetUpDone, inErrorState and retryCounter. releasePlayer saves the
 * resume window and position before the player is dropped, and initializePlayer seeks back to
 * them.
 */
package com.zenrafen.player

import android.media.MediaFormat
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.SurfaceView
import android.view.View
import android.view.ViewTreeObserver
import com.facebook.react.bridge.UiThreadUtil.runOnUiThread
import com.facebook.react.uimanager.ThemedReactContext
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.zenrafen.MainApplication
import com.zenrafen.R
import com.zenrafen.common.constants.utils.AppUtil.getExtension
import com.zenrafen.common.constants.utils.AppUtil.millisecToSec
import com.zenrafen.common.constants.utils.AppUtil.secToMillisec
import com.zenrafen.player.PlayerUtils.cancelPlaybackRetry
import com.zenrafen.player.PlayerUtils.getAvailableTracksList
import com.zenrafen.player.PlayerUtils.getAvailableTracksWritableArr
import com.zenrafen.player.PlayerUtils.getBufferedPosition
import com.zenrafen.player.PlayerUtils.getCurrentPosition
import com.zenrafen.player.PlayerUtils.getDuration
import com.zenrafen.player.PlayerUtils.getHooqAudioWritableArr
import com.zenrafen.player.PlayerUtils.getHooqSubtitleWritableArr
import com.zenrafen.player.PlayerUtils.getPlayerDrmError
import com.zenrafen.player.PlayerUtils.playbackPositionCheck
import com.zenrafen.player.PlayerUtils.removePlayerPositionHandler
import com.zenrafen.player.PlayerUtils.retryPlayback
import com.zenrafen.player.PlayerUtils.startPlayerPositionHandler
import com.zenrafen.player.ad.AdController
import com.zenrafen.player.ad.AdViewControlListener
import com.zenrafen.player.ad.FacebookInStreamAds
import com.zenrafen.player.ad.ImaAds
import com.zenrafen.player.ad.InmobiNativeAds
import com.zenrafen.player.ad.VideoAdsData
import com.zenrafen.player.model.TrackInfo
import com.zenrafen.player.model.UriSample
import com.zenrafen.player.model.UriSample.ContentProvider
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.Arrays
import java.util.HashSet
import java.util.UUID

/**
 * Both playerListener and videoAdsData are read throughout. A null playerListener turns off every
 * notification. videoAdsData decides whether the IMA path, the native-ad path or standalone
 * preroll handling applies.
 */
class MaxStreamPlayer(
        context: ThemedReactContext,
        private val playerListener: PlayerStateListener?,
        private val videoAdsData: VideoAdsData,
) : PlayerView(context), PlayerControlListener, VideoListener, AdViewControlListener {

    /**
     * Built once per view with the shared BANDWIDTH_METER. The same factory is passed to every
     * content source and to the IMA ad controller.
     */
    private val mediaDataSourceFactory = ExoPlayerUtils.buildDataSourceFactory(true, context, BANDWIDTH_METER)
    private var eventLogger: EventLogger? = null
    private var player: SimpleExoPlayer? = null
    private var trackSelector: DefaultTrackSelector? = null
    private var mediaDrm: FrameworkMediaDrm? = null
    private var currentTrackGroupArray: TrackGroupArray? = null
    /**
     * Set by onPlayerError and cleared only after a successful prepare. While it is set, position
     * discontinuities only save the resume point.
     */
    private var inErrorState = false
    /**
     * Gates notifyJsWithAvailableTracks so that tracks are published once per ready cycle.
     * onTracksChanged clears it again before the player is ready or after a catch-up reset.
     */
    private var isTrackSetUpDone = false
    /**
     * Holds the optional loading clip, which createMediaSource places in the first slot of a
     * concatenated source.
     */
    private var hooqLoadingMediaSource: MediaSource? = null
    /**
     * Holds the content source that createMediaSource places in the second slot of the
     * concatenated source.
     */
    private var hooqContentMediaSource: MediaSource? = null
    /**
     * Content position in milliseconds captured when a mid-roll or post-roll IMA break is
     * inserted. After the ad boundary, playback seeks back here unless the value is 0.
     */
    private var adBreakPositionMs: Long = 0
    /**
     * Forces the next onTimelineChanged to push a duration, whatever the timeline change reason.
     * Set after an IMA ad boundary.
     */
    private var shouldUpdateDuration = false
    /**
     * Ensures initialAds builds an ad controller only once for this view.
     */
    private var isAdSetupDone = false
    /**
     * Consumed at the first ready state, where the volume is saved into lastVolume and then set to
     * 0.
     */
    private var muteOnStart: Boolean? = false
    /**
     * Volume restored by toggleMute when unmuting.
     */
    private var lastVolume = 0F
    private var currentUriSample: UriSample? = null
    private var adViewWidth: Int = 0
    private var adViewHeight: Int = 0
    /**
     * Becomes true at the first STATE_READY. Until then, onTracksChanged and updateAudioTrack do
     * nothing.
     */
    private var playerIsReady: Boolean = false
    /**
     * Width-to-height ratio sent with rerender requests. It keeps this default until the first
     * onVideoSizeChanged.
     */
    private var videoRatio = 1.76
    /**
     * Set after a catch-up URL switch so that the next onTracksChanged seeks back to 0.
     */
    private var catchUpResetPosition: Boolean = false
    private var videoAdController: AdController? = null
    /**
     * Handler returned by startPlayerPositionHandler. It drives playerPositionUpdate once per
     * second.
     */
    private var playerPositionHandler: Handler? = null
    // initial shouldAutoPlay true
    private var shouldAutoPlay = true
    /**
     * Window index to resume in; -1 means there is no resume point (see haveResumePosition).
     */
    private var resumeWindow = 0
    /**
     * Resume position in milliseconds, set from player.currentPosition and clamped to at least 0.
     */
    private var resumePosition: Long = 0

    /**
     * Compared before it is decremented in handlePlayerError. Starting at 5, the calls see 5, 4,
     * 3, 2 and 1 and retry, and the sixth sees 0 and fails for good. It is reset to the limit
     * whenever playback becomes ready or ends.
     */
    private var retryCounter = MAX_PLAYBACK_RETRY_LIMIT
    /**
     * Last quality index applied by updateTrack. notifyJsWithAvailableTracks applies it again when
     * the track groups have not changed.
     */
    private var currentQualityTrackIndex: Int = INVALID_INDEX
    private var availableQualityTrackList: MutableList<TrackInfo>? = mutableListOf()
    private var availableSubtitleTrackList: MutableList<TrackInfo>? = mutableListOf()
    private var availableAudioTrackList: MutableList<TrackInfo>? = mutableListOf()

    /**
     * Posted by retryPlayback after a recoverable error. It drops the resume point and rebuilds
     * from currentUriSample on the UI thread. Exceptions thrown while scheduling are ignored.
     */
    private val retryRunnable = Runnable {
        try {
            runOnUiThread {
                run {
                    clearResumePosition()
                    initializePlayer(currentUriSample, false)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Reposts itself every 1000 ms on playerPositionHandler. It sends position and buffer updates
     * only while a player exists, and stops once removePlayerPositionHandler removes it.
     */
    private val playerPositionUpdate: Runnable = object : Runnable {
        override fun run() {
            if (player != null) {
                sendDurationUpdate()
            }
            playerPositionHandler?.postDelayed(this, 1000)
        }
    }

    /**
     * A resumeWindow of -1 is what haveResumePosition checks, so the position value is not
     * consulted afterwards.
     */
    private fun clearResumePosition() {
        resumeWindow = -1
        resumePosition = -9223372036854775807L
    }

    private fun haveResumePosition(): Boolean {
        return resumeWindow != -1
    }

    /**
     * Starts with no resume point and no concatenation sources.
     */
    init {
        clearResumePosition()
        hooqContentMediaSource = null
        hooqLoadingMediaSource = null
        (videoSurfaceView as SurfaceView).setSecure(true)
        val cookieHandler = CookieHandler.getDefault()
        // Compared by identity, so the process-wide cookie handler is replaced only when it is not
        // already this class's shared manager.
        if (cookieHandler !== DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER)
        }

        // One-shot layout listener that records the measured view size for the ad controller. A
        // controller created later gets the size in initialAds.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed first, so later layout passes do not overwrite the ad size.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                adViewWidth = this@MaxStreamPlayer.measuredWidth
                adViewHeight = this@MaxStreamPlayer.measuredHeight
                if (videoAdController != null) {
                    videoAdController?.setViewSize(adViewWidth, adViewHeight)
                }
            }
        })
    }

    companion object {

        /**
         * Number of automatic retries handlePlayerError allows before it reports a fatal error.
         */
        private const val MAX_PLAYBACK_RETRY_LIMIT = 5
        /**
         * Quality tracks below this resolution are dropped by filterTrack.
         */
        private const val HOOQ_TRACK_MIN_RESOLUTION = 180
        private const val INVALID_INDEX = -1
        /**
         * Stored in the companion, so every instance shares it. The ready handler sets it to the
         * language of the selected audio track, or to an empty string when there is none.
         */
        private var defaultLocale = ""
        private val BANDWIDTH_METER = DefaultBandwidthMeter()
        private val TAG = MaxStreamPlayer::class.java.simpleName
        /**
         * One cookie manager, created when the class loads, that accepts cookies only from the
         * original server.
         */
        private val DEFAULT_COOKIE_MANAGER: CookieManager
        init {
            DEFAULT_COOKIE_MANAGER = CookieManager()
            DEFAULT_COOKIE_MANAGER?.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        }

        /**
         * Walks the whole cause chain, so a BehindLiveWindowException nested inside other
         * exceptions is still found.
         */
        private fun isBehindLiveWindow(e: ExoPlaybackException): Boolean {
            // only source errors can be caused by falling behind the live window
            if (e.type != ExoPlaybackException.TYPE_SOURCE) {
                return false
            }
            var cause: Throwable? = e.sourceException
            while (cause != null) {
                if (cause is BehindLiveWindowException) {
                    return true
                }
                cause = cause.cause
            }
            return false
        }

        fun getDefaultLocale(): String {
            return defaultLocale
        }

        fun setDefaultLocale(value: String) {
            defaultLocale = value
        }


    }

    /**
     * Reports the frame rate and bitrate of each frame about to render. The bitrate goes out in
     * thousands, so 2,500,000 is reported as 2500.
     */
    private inner class PlayerVideoFrameMetadataListener : com.google.android.exoplayer2.video.VideoFrameMetadataListener {
        override fun onVideoFrameAboutToBeRendered(presentationTimeUs: Long, releaseTimeNs: Long, format: Format, mediaFormat: MediaFormat?) {
            ConvivaAnalyticsService.reportRenderedFrameRate(format.frameRate.toInt())
            ConvivaAnalyticsService.reportBitRate(format.bitrate/1000)
        }
    }

    private inner class PlayerEventListener : Player.EventListener {
        /**
         * Kotlin reads this condition as (reason non-zero and duration non-zero) or
         * shouldUpdateDuration. The flag alone is enough to push a duration, and it is cleared
         * once used.
         */
        override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
            if (reason != 0 &&
                                    getDuration(player) != 0L ||
                                    shouldUpdateDuration
            ) {
                shouldUpdateDuration = false
                playerListener?.onDurationUpdate(getDuration(player))
            }
        }

        /**
         * First reports the encoded frame rate of the selected video format, defaulting to 0.
         * Non-ExoTrackSelection entries cast to null and are skipped by the type check.
         */
        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            for (i in 0 until trackSelections.length) {
                val trackG=trackSelections.get(i) as? ExoTrackSelection
                val fm = trackG?.selectedFormat?.sampleMimeType
                val type = com.google.android.exoplayer2.util.MimeTypes.getTrackType(fm)
                // video track
                if( type == 2 ){
                    ConvivaAnalyticsService.reportEncodedFrameRate(trackG?.selectedFormat?.frameRate?.toInt() ?: 0)
                }
            }
            // Track changes during an ad break are ignored, so catch-up resets and track flags are
            // left for the content.
            if (videoAdController != null && videoAdController!!.isAdPlaying()) {
                return
            }
            if (playerListener != null) {
                // Before the first ready state, clears the flag so the ready handler publishes the
                // tracks.
                if (!playerIsReady) {
                    isTrackSetUpDone = false
                    return
                }
                // Restart from the beginning after a catch-up URL switch
                if (catchUpResetPosition) {
                    // Clearing isTrackSetUpDone here makes the next ready state publish the new
                    // stream's tracks.
                    player?.seekTo(0L)
                    catchUpResetPosition = false
                    isTrackSetUpDone = false
                }
            }
        }

        override fun onPlayerError(e: ExoPlaybackException) {
            // In standalone preroll mode, any player error is treated as the ad finishing, and the
            // player is torn down without retrying.
            if (videoAdsData.isStandalonePreroll) {
                playerListener?.onAdPlaybackComplete(null)
                stopPlayer()
                return
            }

            // Falling behind a live window rebuilds the player from the live edge with no resume
            // point. Any other error records the current position so the retry resumes there.
            if (isBehindLiveWindow(e) && currentUriSample != null) {
                clearResumePosition()
                initializePlayer(currentUriSample, false)
            } else {
                updateResumePosition()
            }
            inErrorState = true
            // Maps the exception to an error code that handlePlayerError reports or retries with.
            val isDrmError = getPlayerDrmError(e, context)
            handlePlayerError(isDrmError)
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

            when (playbackState) {
                // buffering
                2 -> {
                    // Buffering during an ad, whether from the separate controller or the player's
                    // own ad insertion, is not reported as content loading.
                    if (videoAdController != null && videoAdController!!.isAdPlaying() ||
                            player?.isPlayingAd == true
                    ) {
                        return
                    }
                    ConvivaAnalyticsService.reportPlaybackLoading()
                }
                // ready
                3 -> {
                    // Without a listener there is nothing to notify, and the ready bookkeeping
                    // below is skipped as well.
                    if (playerListener == null) return
                    playerListener.onStopLoading()

                    // The loading indicator is cleared even for ads, but ad playback does not
                    // count as content start or pause.
                    if (videoAdController != null && videoAdController!!.isAdPlaying() ||
                            player?.isPlayingAd == true
                    ) {
                        return
                    }
                    // With IMA ads the duration is pushed on every ready state, because the ad
                    // break changes the timeline.
                    if (videoAdsData.isImaAd() && getDuration(player) != 0L) {
                        playerListener.onDurationUpdate(getDuration(player))
                    }
                    // The same ready state is reported as a start or a pause, depending on
                    // playWhenReady.
                    if (playWhenReady) {
                        ConvivaAnalyticsService.reportPlaybackStarted(player?.getDuration())
                        playerListener.onPlaybackStart()
                    } else {
                        ConvivaAnalyticsService.reportPlaybackPaused()
                        playerListener.onPlaybackPause()
                    }
                    // Reads the selection for renderer index 1 (audio, as in updateAudioTrack) and
                    // stores its language as the shared default locale. The available tracks are
                    // then published.
                    if (!isTrackSetUpDone) {
                        player?.currentTrackSelections?.let { mappedTrackInfo->
                            if (mappedTrackInfo.length > 1) {
                                val trackGroups = mappedTrackInfo.get(1) as? ExoTrackSelection
                                var language: String? = null
                                if(trackGroups != null) {
                                    val trackFormat = trackGroups.selectedFormat
                                    if(trackFormat != null) {
                                        language = trackFormat.language
                                    }
                                }
                                setDefaultLocale(language?: "")
                            }
                        }
                        player?.currentTrackGroups?.let { notifyJsWithAvailableTracks(it) }
                    }

                    // execute mute on start
                    if (muteOnStart == true) {
                        // Falls back to 1 when there is no player, so a later unmute restores full
                        // volume.
                        lastVolume = player?.getVolume() ?: 1F
                        player?.volume = 0.0f
                        muteOnStart = false
                    }
                    // Marks readiness, resets the retry budget and starts the once-per-second
                    // position updates.
                    playerIsReady = true
                    retryCounter = MAX_PLAYBACK_RETRY_LIMIT
                    playerPositionHandler = startPlayerPositionHandler(playerPositionUpdate)
                }
                // ended
                4 -> {
                    // A completed playback restores the retry budget and stops the position
                    // updates.
                    retryCounter = MAX_PLAYBACK_RETRY_LIMIT
                    playerListener?.onPlaybackComplete()
                    ConvivaAnalyticsService.reportPlaybackStopped()
                    if (playerPositionHandler != null) {
                        removePlayerPositionHandler(playerPositionUpdate)
                    }
                }
                else -> {
                }
            }
        }

        override fun onPositionDiscontinuity(reason: Int) {
            // reason 3: ad insertion
            val isImaPrerollBoundary = videoAdsData.isImaAd() && reason == 3
            // While an error is being handled, a discontinuity only refreshes the resume point for
            // the retry.
            if (inErrorState) {
                updateResumePosition()
                return
            }
            // Start content playback after hooq ad
            currentUriSample?.let {
                if (it.contentProviderEquals(ContentProvider.HOOQ)) {
                    // A window index above 0 means playback moved past the loading clip in the
                    // first slot into the content. The duration is then pushed, and ad completion
                    // is reported only if playback is running.
                    if (player?.currentWindowIndex ?: 0 > 0) {
                        playerListener?.onDurationUpdate(getDuration(player))
                        if (player?.getPlayWhenReady() == true) {
                            playerListener?.onAdPlaybackComplete(null)
                        }
                        return
                    }
                }
            }

            when {
                // early quitting of immpt ad
                isImaPrerollBoundary && videoAdsData.isStandalonePreroll -> {
                    // An IMA ad boundary in standalone preroll mode means the preroll is over, so
                    // the player is released.
                    stopPlayer()
                }
                // resume content tracking after an IMA ad break
                isImaPrerollBoundary -> {
                    // After an IMA break, the content duration is refreshed on the next timeline
                    // change and position updates restart. Playback then returns to the position
                    // where a mid-roll or post-roll was inserted.
                    shouldUpdateDuration = true
                    playerPositionHandler = startPlayerPositionHandler(playerPositionUpdate)
                    if (adBreakPositionMs != 0L) {
                        player?.seekTo(adBreakPositionMs)
                    }
                }
            }
        }

        /**
         * Reports the new position and the end of a manual seek once the player has processed it.
         */
        override fun onSeekProcessed() {
            playerListener?.onPlaybackPositionUpdate(getCurrentPosition(player))
            playerListener?.onManualPlaybackPositionChangeComplete()
        }
    }

    /**
     * trackType is the renderer index (0 video, 1 audio, 2 text). A subtitle-off TrackInfo
     * disables the text renderer. Info with empty track groups is a no-op. Otherwise the group and
     * track indices become a selection override, and the text renderer is re-enabled first.
     */
    private fun applyTrackParamToTrackSelector(info: TrackInfo?, trackType: Int) {
        if (player == null) {
            return
        }

        // track type 2: text
        val shouldDisableTrack = (info != null &&
                        info.isSubtitleOff &&
                        trackType == 2)
        // Returns before building parameters when there is nothing to override, so the selector
        // keeps its current state.
        if (!shouldDisableTrack && info?.trackGroups?.isEmpty == true) {
            return
        }
        val parametersBuilder = trackSelector?.buildUponParameters()
        if (shouldDisableTrack) {
            parametersBuilder?.setRendererDisabled(trackType, true)
        } else if (info != null && info.trackGroups?.isEmpty == false) {
            val override = DefaultTrackSelector.SelectionOverride(info.groupIndex, info.trackIndex)
            // A previous "subtitles off" call disabled renderer 2, so choosing a subtitle has to
            // enable it again.
            if (trackType == 2) {
                parametersBuilder?.setRendererDisabled(trackType, false)
            }
            parametersBuilder?.setSelectionOverride(trackType, info.trackGroups!!, override)
        }
        // The built parameters replace the selector's current ones, which triggers a new track
        // selection.
        trackSelector?.setParameters(parametersBuilder!!)
    }

    /**
     * Builds a DRM session manager for the current sample's content provider.
     */
    private fun buildDrmSessionManagerV18(
            uuid: UUID,
            licenseUrl: String?,
            keyRequestProperties: Array<out String?>?,
            multiSession: Boolean
    ): DrmSessionManager? {
        // The callback depends on the sample's provider, so there is nothing to build without a
        // sample.
        if (currentUriSample == null)
            return null
        val callback = when {
            currentUriSample!!.contentProviderEquals(ContentProvider.MAXSTREAM) -> {
                // An empty asset id or user id is replaced by a literal marker string. A null
                // value is passed through unchanged.
                val drmAssetId = if (currentUriSample?.drmAssetID != null && (currentUriSample?.drmAssetID?.length == 0)) "incorrectAssetID" else currentUriSample?.drmAssetID
                val userId = if (currentUriSample?.userID != null && (currentUriSample?.userID?.length == 0)) "incorrectUserID" else currentUriSample?.userID
                val sessionId = currentUriSample?.drmSessionID
                CastlabsWidevineDrmCallback(licenseUrl, "YOUR_MERCHANT_ID", drmAssetId, null, userId, sessionId, buildHttpDataSourceFactory())
            }
            // For this provider, a generic HTTP license callback is used, and the request headers
            // are read from keyRequestProperties as alternating name/value entries.
            currentUriSample?.contentProviderEquals(ContentProvider.HOOQ) ?: false -> {
                com.google.android.exoplayer2.drm.HttpMediaDrmCallback(licenseUrl, buildHttpDataSourceFactory()).apply {
                    if (keyRequestProperties != null) {
                        // Steps two at a time: ["a","1","b","2"] sets a=1 and b=2. A trailing
                        // unpaired entry is skipped, because the loop needs index + 1 to exist.
                        var keyRequestPropertiesIndex = 0
                        while (keyRequestPropertiesIndex < keyRequestProperties.size - 1) {
                            setKeyRequestProperty(
                                    keyRequestProperties[keyRequestPropertiesIndex]!!,
                                    keyRequestProperties[keyRequestPropertiesIndex + 1]!!
                            )

                            keyRequestPropertiesIndex += 2
                        }
                    }
                }
            }
            else -> null
        }

        // Any earlier MediaDrm instance is released before a new one is opened for this scheme
        // UUID.
        releaseMediaDrm()
        mediaDrm = FrameworkMediaDrm.newInstance(uuid)
        return DefaultDrmSessionManager(uuid, mediaDrm!!, callback!!, null, multiSession)
    }

    private fun buildHttpDataSourceFactory(): HttpDataSource.Factory {
        // Gets the HTTP factory from the application object, which license requests use.
        return (context.applicationContext as MainApplication).buildHttpDataSourceFactory()
    }

    /**
     * Keeps only the first track for each distinct resolution at or above the minimum, in list
     * order. For example, [1080, 720, 720, 144] becomes [1080, 720]. An empty or null list gives
     * null.
     */
    private fun filterTrack(list: MutableList<TrackInfo>?): MutableList<TrackInfo>? {
        val filterResolution: MutableSet<Int> = HashSet()
        if (list.isNullOrEmpty()) return null
        val result: MutableList<TrackInfo> = list.filter { trackInfo ->
            val resolution = trackInfo.resolution
            if (resolution as Int >= HOOQ_TRACK_MIN_RESOLUTION && !filterResolution.contains(resolution)) {
                filterResolution.add(resolution)
                true
            } else {
                false
            }
        } as MutableList<TrackInfo>
        return result
    }

    /**
     * Reports a fatal error (the last argument is true) and hides the loading indicator.
     */
    private fun showPlayerError(errorCode: Int) {
        playerListener?.apply {
            onPlaybackError(errorCode, null, true)
            onStopLoading()
        }
    }

    /**
     * While retries remain, it reports a non-fatal error, shows loading and schedules
     * retryRunnable. When they run out, it reports a fatal error and drops the player, the DRM and
     * the resume point.
     */
    private fun handlePlayerError(errorCode: Int) {
        if (retryCounter-- < 1) {
            showPlayerError(errorCode)
            stopPlayer()
            releaseMediaDrm()
            clearResumePosition()
        } else {
            playerListener?.apply {
                ConvivaAnalyticsService.reportPlayBackError(errorCode.toString())
                onPlaybackError(errorCode, null, false)
                onLoading()
            }
            retryPlayback(retryRunnable)
        }
    }

    private fun initialAds() {
        // Runs once per view, and only when videoAdsData has valid ads. An unknown provider
        // returns before isAdSetupDone is set, so a later startPlayer tries again.
        if (!isAdSetupDone && videoAdsData.anyValidAds()) {
            videoAdController?.releaseAd(false)
            val controller: AdController = when {
                videoAdsData.isImaAd() ->
                    ImaAds(context, playerListener, this, this, mediaDataSourceFactory)
                videoAdsData.providerEquals(VideoAdsData.AdsProvider.INMOBI) ->
                    InmobiNativeAds(this, context as ThemedReactContext, this, playerListener)
                videoAdsData.providerEquals(VideoAdsData.AdsProvider.FACEBOOK) ->
                    FacebookInStreamAds(this, context as ThemedReactContext, this, playerListener)
                else -> return
            }
            videoAdController = controller
            controller.setAdTimeout(videoAdsData.adTimeout)
            // The size may still be 0 before the first layout; the layout listener in init sends
            // the real size later.
            videoAdController?.setViewSize(adViewWidth, adViewHeight)
            isAdSetupDone = true
        }
    }

    private fun notifyJsWithAvailableTracks(trackGroupArray: TrackGroupArray) {
        if (playerListener == null) return
        // Compared with the last published TrackGroupArray. New groups rebuild the quality,
        // subtitle and audio lists, and unchanged groups reapply the stored quality index.
        val isTrackSame: Boolean = trackGroupArray == currentTrackGroupArray
        isTrackSetUpDone = true
        if (!isTrackSame) {
            // Quality tracks are filtered before they are sent, so indices from the UI refer to
            // the filtered list used by updateTrack.
            val (AvailableQualityTrackList, AvailableSubtitleTrackList, AvailableAudioTrackList) = getAvailableTracksList(trackSelector, player)
            availableQualityTrackList = AvailableQualityTrackList
            availableSubtitleTrackList = AvailableSubtitleTrackList
            availableAudioTrackList = AvailableAudioTrackList
            if (!(availableQualityTrackList.isNullOrEmpty())) {
                availableQualityTrackList = filterTrack(availableQualityTrackList)
                playerListener.updateAvailableQuality(getAvailableTracksWritableArr(availableQualityTrackList, context))
            }

        }else {
            if (currentQualityTrackIndex != INVALID_INDEX)
                updateTrack(currentQualityTrackIndex)
        }
        // Audio and subtitle lists are sent on every call, including when the groups are
        // unchanged.
        if (!availableAudioTrackList.isNullOrEmpty()) {
            playerListener?.updateAudioLanguage(getHooqAudioWritableArr(getDefaultLocale(), availableAudioTrackList))
        }
        if (!availableSubtitleTrackList.isNullOrEmpty()) {
            playerListener?.updateSubtitleLanguage(getHooqSubtitleWritableArr(availableSubtitleTrackList, context))
        }
        currentTrackGroupArray = trackGroupArray
    }

    private fun releaseMediaDrm() {
        if (mediaDrm != null) {
            mediaDrm?.release()
            mediaDrm = null
        }
    }

    /**
     * Nothing happens without a sample, or in standalone preroll mode with a non-IMA provider. The
     * player and DRM are built only when `player` is null. After that, each call builds and
     * prepares a new media source on the existing player.
     */
    private fun initializePlayer(uriSample: UriSample?, playVideoAd: Boolean) {
        // for preroll only case with Immpt ads.
        if (uriSample != null && !(videoAdsData.isStandalonePreroll && !videoAdsData.isImaAd())) {
            playerListener?.onLoading()
            // Conviva
            ConvivaAnalyticsService.reportPlaybackRequested()
            var drmSessionManager: DrmSessionManager? = null
            if (player == null) {
                // The sample is recorded before the DRM setup, because buildDrmSessionManagerV18
                // reads the provider and ids from it.
                currentUriSample = uriSample

                val trackSelectionFactory = AdaptiveTrackSelection.Factory()
                trackSelector = DefaultTrackSelector(trackSelectionFactory)
                eventLogger = EventLogger(trackSelector)

                // The DRM path is taken when the sample has an extension or a DRM UUID. If no
                // session manager can be built, the error goes through handlePlayerError and
                // initialization stops.
                if(!TextUtils.isEmpty(uriSample.extension) || !(uriSample.getUUID() == null)) {
                    val drmLicenseUrl = uriSample.drmLicenseUrl
                    val drmKeyRequestProperties = uriSample.drmKeyRequestProperties
                    val drmMultiSession = uriSample.isDrmMultiSession
                    // The unsupported-scheme message is the default when Util.getDrmUuid returns
                    // null. An UnsupportedDrmException with reason 1 gets the same message, and
                    // any other reason gets the unknown-error message.
                    var errorStringId = R.string.error_drm_unsupported_scheme
                    try {
                        val drmSchemeUuid = Util.getDrmUuid(uriSample.getUUIDString())
                        if (drmSchemeUuid != null) {
                            drmSessionManager = buildDrmSessionManagerV18(
                                    drmSchemeUuid as UUID,
                                    drmLicenseUrl, drmKeyRequestProperties, drmMultiSession
                            )
                            errorStringId = R.string.error_drm_unknown
                        }
                    } catch (e: UnsupportedDrmException) {
                        // reason 1: unsupported scheme
                        errorStringId =
                                if (e.reason == 1)
                                    R.string.error_drm_unsupported_scheme
                                else {
                                    R.string.error_drm_unknown
                                }
                    }
                    if (drmSessionManager == null) {
                        val isDrmError = getPlayerDrmError(errorStringId, context)
                        handlePlayerError(isDrmError)
                        return
                    }
                }
                // extension renderers off
                val renderersFactory = DefaultRenderersFactory(context).setExtensionRendererMode(
                        0
                )
                // Playback starts automatically according to shouldAutoPlay, which releasePlayer
                // saves from the previous instance. Audio focus is handled by the player, because
                // of the true flag on setAudioAttributes.
                player = SimpleExoPlayer.Builder(context, renderersFactory)
                                .setTrackSelector(trackSelector!!)
                                .build()
                                .apply {
                                    addListener(PlayerEventListener())
                                    addVideoListener(this@MaxStreamPlayer)
                                    eventLogger?.let { addAnalyticsListener(it) }
                                    setVideoFrameMetadataListener(PlayerVideoFrameMetadataListener())
                                    setPlayWhenReady(shouldAutoPlay)
                                    // usage media, content type movie
                                    val audioAttributes = com.google.android.exoplayer2.audio.AudioAttributes.Builder()
                                                    .setUsage(1)
                                                    .setContentType(3)
                                                    .build()
                                    setAudioAttributes(audioAttributes, true)
                                }

                // Attaches the new player to this view and to the analytics service. The empty
                // preparer replaces the view's retry action.
                setPlayer(player)
                // Conviva
                ConvivaAnalyticsService.setPlayer(player)
                setPlaybackPreparer { }
            }
            // Every call builds the source as a preroll. playVideoAd decides whether the ad
            // controller wraps it.
            val mediaSource = createMediaSource(
                    playVideoAd, videoAdsData.getCurrentPlayingAdId(), uriSample,
                    VideoAdsData.AdType.PREROLL, drmSessionManager
            )
            if (mediaSource == null) return
            // The seek comes before prepare, and prepare is told not to reset the position when a
            // resume point exists.
            if (haveResumePosition()) {
                player?.seekTo(resumeWindow, resumePosition)
            }
            player?.prepare(mediaSource, haveResumePosition().not(), false)
            inErrorState = false
        }
    }

    private fun createMediaSource(
            playVideoAd: Boolean,
            adId: String?,
            sample: UriSample?,
            adType: VideoAdsData.AdType?,
            drmSessionManager: DrmSessionManager?,
    ): MediaSource? {
        // A missing URL gives no source, except in standalone IMA preroll mode, where only the ad
        // is played.
        val contentUrl: String? = sample?.uri
        if (!(videoAdsData.isStandalonePreroll && videoAdsData.isImaAd()) && TextUtils.isEmpty(contentUrl)
        ) {
            return null
        }

        var contentSource: MediaSource? = ExoPlayerUtils.buildMediaSource(Uri.parse(contentUrl), sample?.extension, context, mediaDataSourceFactory, drmSessionManager)
        // Combine source for hooq content with ad
        if (sample?.contentProviderEquals(ContentProvider.HOOQ) == true) {
            hooqContentMediaSource = contentSource
            val prerollId = videoAdsData.prerollId
            if (!TextUtils.isEmpty(prerollId)) {
                val adDataUri = Uri.parse(prerollId)
                val loadingExtension = getExtension(prerollId)
                if (player?.getPlayWhenReady() == true) {
                    playerListener?.onAdLoaded(null)
                }
                hooqLoadingMediaSource = ExoPlayerUtils.buildMediaSource(adDataUri, loadingExtension , context, mediaDataSourceFactory, drmSessionManager)
            }

            // Slot 0 holds the loading clip and slot 1 the content. Without a loading clip, the
            // content source is used alone instead of a concatenation.
            val sourceList = arrayOfNulls<MediaSource>(2)
            if (hooqLoadingMediaSource != null) sourceList[0] = hooqLoadingMediaSource
            if (hooqContentMediaSource != null) sourceList[1] = hooqContentMediaSource

            contentSource = if (sourceList[0] == null) sourceList[1]
            else com.google.android.exoplayer2.source.ConcatenatingMediaSource(*Arrays.copyOf(sourceList, sourceList.size))
            if (videoAdController != null && playVideoAd) {
                contentSource = videoAdController!!.checkAndCreateAdsMediaSource(contentSource, videoAdsData.prerollId, false, adType)
            }
        } else if (videoAdController != null && playVideoAd) {
            // For the other providers, the ad controller wraps the content only when ads are
            // requested.
            contentSource = videoAdController!!.checkAndCreateAdsMediaSource(contentSource, adId, false, adType)
        }
        return contentSource
    }

    private fun sendDurationUpdate() {
        playerListener?.apply {
            onPlaybackPositionUpdate(getCurrentPosition(player))
            // Seconds: for example, a resume position of 90000 ms is reported as 90 through
            // millisecToSec. Without a resume point, the start is 0.
            val startPosition = if (haveResumePosition()) millisecToSec(resumePosition) else 0
            onBufferUpdate(startPosition, getBufferedPosition(player))
        }
    }

    /**
     * Negative positions are clamped to 0. Without a player, the previous resume point is kept.
     */
    private fun updateResumePosition() {
        if (player != null) {
            resumeWindow = player!!.currentWindowIndex
            resumePosition = Math.max(0, player!!.currentPosition)
        }
    }

    /**
     * The play/pause choice and the position are saved before release so that initializePlayer can
     * restore them. Ads are paused, the pending retry is cancelled and the position updates are
     * stopped.
     */
    private fun releasePlayer() {
        playerListener?.onPlaybackStop()
        if (player != null) {
            shouldAutoPlay = player!!.getPlayWhenReady()
            updateResumePosition()
            currentUriSample = null

            player?.release()
            player = null
            trackSelector = null
            eventLogger = null
        }
        availableSubtitleTrackList?.clear()
        videoAdController?.pauseAdPlayback()
        cancelPlaybackRetry(retryRunnable)
        removePlayerPositionHandler(playerPositionUpdate)
    }

    override fun startPlayer(
            sample: UriSample?,
            playVideoAd: Boolean,
            muteOnStart: Boolean?,
            hideNavigationBar: Boolean?,
    ) {
        this.muteOnStart = muteOnStart
        initialAds()
        // Native ad providers draw the ad inside this view, so the content player is not
        // initialized here. Only the sample is stored.
        if (playVideoAd && (videoAdsData.providerEquals(VideoAdsData.AdsProvider.INMOBI) ||
                                    videoAdsData.providerEquals(VideoAdsData.AdsProvider.FACEBOOK))) {
            // NOTE: In native ad case, maxPlayer main view is used for ad display
            videoAdController?.startAdPlayback(videoAdsData.prerollId)
        } else {
            initializePlayer(sample, playVideoAd)
        }
        currentUriSample = sample
        // Calls hideSystemNavigationBar only when the flag is exactly false. Null and true both
        // skip it.
        if (hideNavigationBar != null && !hideNavigationBar) {
            PlayerUtils.hideSystemNavigationBar(this)
        }
    }

    override fun pausePlayer() {
        // Pausing releases the whole player through releasePlayer rather than only pausing
        // playback.
        releasePlayer()
    }

    override fun startPlayback() {
        // Without a player, it rebuilds from currentUriSample with autoplay on. Otherwise it only
        // flips playWhenReady on the UI thread.
        if (player == null) {
            if (currentUriSample != null) {
                shouldAutoPlay = true
                initializePlayer(currentUriSample, false)
            }
        } else {
            runOnUiThread { player?.playWhenReady = true }
            playerListener?.onPlaybackStart()
        }
    }

    override fun pausePlayback() {
        runOnUiThread { player?.playWhenReady = false }
        playerListener?.onPlaybackPause()
    }

    override fun seekTo(position: Int) {
        try {
            // Positions arrive in seconds: 90 becomes a seek to 90000 ms.
            runOnUiThread { player?.seekTo(position*1000L) }
        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    /**
     * Reports the ad end if an ad is playing, releases the player, then releases the ad controller
     * and removes all child views on the UI thread.
     */
    override fun stopPlayer() {
        if (videoAdController?.isAdPlaying()==true){
            ConvivaAnalyticsService.reportAdsEnded()
        }
        ConvivaAnalyticsService.reportPlaybackEnded()
        this.releasePlayer()
        availableQualityTrackList?.clear()
        if (videoAdController != null) {
            videoAdController!!.releaseAd(true)
            videoAdController = null
        }
        try {
            runOnUiThread { this.removeAllViews() }
        } catch (e: Exception) {
        }
    }

    /**
     * With IMA, the current source is rebuilt with the ad type and prepared again, and the player
     * then seeks back to the captured position. Other providers only pause content while the
     * controller plays the ad.
     */
    private fun prepareVideoAds(adId: String?, adType: VideoAdsData.AdType) {
        if (videoAdController == null) {
            return
        }
        if (videoAdsData.isImaAd()) {
            runOnUiThread {
                val contentMediaSource = createMediaSource(true, adId, currentUriSample, adType, null)
                // getCurrentPosition is in seconds, so 300 becomes 300000 ms. The same value is
                // used after the ad boundary in onPositionDiscontinuity.
                adBreakPositionMs = secToMillisec(getCurrentPosition(player))
                player?.apply {
                    prepare(contentMediaSource!!, haveResumePosition().not(), false)
                }
                player?.seekTo(adBreakPositionMs)
            }
        } else {
            runOnUiThread { player?.playWhenReady = false }
        }
        videoAdController?.startAdPlayback(adId)
    }

    // NOTE: startMidrollVideoAd and startPostroll is managed outside preroll.
    override fun startMidrollVideoAd() {
        prepareVideoAds(videoAdsData.midrollId, VideoAdsData.AdType.MIDROLL)
    }

    override fun startPostrollAd() {
        prepareVideoAds(videoAdsData.postrollId, VideoAdsData.AdType.POSTROLL)
    }

    override fun updateCatchUpPlaybackUrl(sample: UriSample?) {
        runOnUiThread {
            if (player != null) {
                val mediaSource = createMediaSource(false, null, sample, null, null)
                currentUriSample = sample
                // Prepares the new URL with a position reset and sets the flag, so onTracksChanged
                // seeks to 0 once the new tracks arrive.
                player?.prepare(mediaSource!!, true, false)
                catchUpResetPosition = true
            } else {
                Log.e(TAG, "ERROR, player null when switching catchup URL ")
            }
        }
    }

    override fun updatePlaybackPosition(position: Long) {
        // The requested position in seconds is clamped by playbackPositionCheck, converted to
        // milliseconds and reported to analytics around the seek.
        ConvivaAnalyticsService.reportSeekStarted(getCurrentPosition(player))
        // check position limit
        val updatePosition = playbackPositionCheck(position, player)
        player?.seekTo(secToMillisec(updatePosition))
        ConvivaAnalyticsService.reportSeekEnded(updatePosition)
    }

    override fun toggleMute() {
        // Unmuting swaps the values: at volume 0.8 a toggle mutes and stores 0.8, and the next
        // toggle restores 0.8 and stores 0. With no player, lastVolume becomes 1.
        val vol: Float? = player?.getVolume()
        if (vol != null && vol > 0) {
            player?.volume = 0f
            lastVolume = vol
        } else {
            player?.volume = lastVolume
            lastVolume = vol ?: 1.0F
        }
    }

    override fun updateAudioTrack(trackCode: String) {
        // Blank codes, calls before the first ready state, and codes with no matching audio
        // language are all ignored.
        if (trackCode.isBlank()) return

        if (!playerIsReady) return

        if (availableAudioTrackList == null) return

        val trackInfo: TrackInfo? = availableAudioTrackList?.firstOrNull { trackCode == it.language }

        // track type 1: audio
        trackInfo?.let { applyTrackParamToTrackSelector(it, 1) }
    }

    override fun updateSubtitleTrack(s: String?, language: String) {
        if (currentUriSample == null) return

        if (availableSubtitleTrackList == null) return

        // track type 2: text
        if (TextUtils.isEmpty(language)) {
            applyTrackParamToTrackSelector(TrackInfo(), 2)
        }

        val trackInfo: TrackInfo = availableSubtitleTrackList?.firstOrNull { language == it.language }?: return

        applyTrackParamToTrackSelector(trackInfo, 2)
    }

    override fun showControls() {
        super.showController()
    }

    override fun hideControls() {
        super.hideController()
    }

    override fun stopLoading() {
        playerListener?.onStopLoading()
    }

    override fun getPlayerInstance(): Player? {
        return player
    }

    override fun getIsMuted(): Boolean {
        // Counts as muted when the volume is 0 or when there is no player.
        return (player?.getVolume() ?: 0f) == 0f
    }

    override fun requestPlayerRerender() {
        playerListener?.requestPlayerViewRerender(videoRatio)
    }

    override fun updateTrack(index: Int) {
        // An index of -1 is mapped to the first track, so updateTrack(-1) on [1080, 720] selects
        // 1080. Out-of-range indices, calls during an ad and empty lists change nothing.
        var i = index
        // INVALID_INDEX maps to the first track.
        if (index == INVALID_INDEX) i = 0
        if (availableQualityTrackList != null &&
                        !(videoAdController != null && videoAdController!!.isAdPlaying())
        ) {
            if (availableQualityTrackList != null && availableQualityTrackList!!.isNotEmpty()) {
                if (availableQualityTrackList!!.size > i) {
                    // track type 0: video
                    applyTrackParamToTrackSelector(availableQualityTrackList!![i], 0)
                    // Stored so notifyJsWithAvailableTracks can apply the same quality again when
                    // tracks are republished.
                    currentQualityTrackIndex = i
                }
            }
        }
    }

    override fun onAdLoadedError() {
        playerListener?.apply {
            // When an IMA ad fails to load, content timing continues: the duration is pushed and
            // position updates start, but only if the duration is known.
            if (videoAdsData.isImaAd() && getDuration(player) > 0) {
                onDurationUpdate(getDuration(player))
                playerPositionHandler = startPlayerPositionHandler(playerPositionUpdate)
            }
        }
    }

    override fun addAdView(v: View) {
        // The ad view is handed to the listener, which places it.
        playerListener?.onAdLoaded(v)
    }

    override fun adViewPlaybackComplete(v: View?) {
        playerListener?.onAdPlaybackComplete(v)
    }

    override fun hideSystemNavigationBar() {
        PlayerUtils.hideSystemNavigationBar(this)
    }

    override fun onForwardRewindPressed(forward: Boolean) {
        // A step of 10 seconds from the current position: at 125 s, forward goes to 135 s before
        // the bounds check in updatePlaybackPosition.
        val offset = (if (forward) 1 else -1) * 10L
        updatePlaybackPosition(getCurrentPosition(player) + offset)
    }

    override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
        // A 1920×1080 video gives a ratio of about 1.78, sent with the rerender request.
        videoRatio = width.toDouble()/height
        playerListener?.requestPlayerViewRerender(videoRatio)
    }

    override fun onRenderedFirstFrame() {}

}
