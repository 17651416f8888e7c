/*
 * Wraps the Conviva SDK as a process-wide singleton that turns player and IMA ad events into
 * Conviva content and ad session reports. initializeAnalytics must run first: it builds the video
 * session and then the ad session from it, and any call made on a session that is still null is
 * silently skipped. Playback metadata from the React Native side lives in mVideoAnalyticsInfo.
 * setPlaybackData replaces it, and later calls change its duration, encoded frame rate, ad tag, ad
 * position and current ad before its content or ad metadata is sent. release shuts down both
 * sessions and then the SDK.
 */
package com.zenrafen.player

import android.content.Context

import com.conviva.sdk.ConvivaAdAnalytics
import com.conviva.sdk.ConvivaAnalytics
import com.conviva.sdk.ConvivaSdkConstants
import com.conviva.sdk.ConvivaVideoAnalytics
import com.facebook.react.bridge.ReadableMap
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ads.AdsLoader
import com.zenrafen.player.ad.VideoAdsData

object ConvivaAnalyticsService {

    private val TAG = ConvivaAnalyticsService::class.java.simpleName
    /**
     * Shared playback metadata, null until setPlaybackData runs; until then every update through
     * it is skipped and the metadata it supplies comes out null.
     */
    private var mVideoAnalyticsInfo: VideoAnalyticsData? = null
    private var mVideoAnalytics: ConvivaVideoAnalytics? = null
    private var mAdAnalytics: ConvivaAdAnalytics? = null
    private var initialized = false

    /**
     * Initialize Video Analytics
     * @param context
     */
    fun initializeAnalytics(context: Context?) {
        // The lookup needs a context; with a null context key_resId is null and SDK init is
        // skipped, but the sessions below are still built.
        val key_resId: Int? =
            context?.resources?.getIdentifier("conviva_production_customer_key", "string", context?.packageName);
        if (key_resId != null) {
            // The "conviva.gateway" setting, when set, points the SDK's heartbeats at that gateway.
            val settings = System.getProperty("conviva.gateway")?.let { mapOf<String, Any>(ConvivaSdkConstants.GATEWAY_URL to it) } ?: emptyMap()
            ConvivaAnalytics.init(context, context?.getString(key_resId), settings);
        }
        mVideoAnalytics = ConvivaAnalytics.buildVideoAnalytics(context);
        // Built from mVideoAnalytics so ad reports attach to the same content session, which is
        // why it must follow the line above.
        mAdAnalytics = ConvivaAnalytics.buildAdAnalytics(context, mVideoAnalytics);
    }

    /**
     * Initialize Video Analytics Info Data
     * @param playbackMapWithAd
     */
    fun setPlaybackData(playbackMapWithAd: ReadableMap) {
        // Each call replaces the whole object, dropping any duration, frame rate and ad fields set
        // on the previous one.
        mVideoAnalyticsInfo = VideoAnalyticsData(playbackMapWithAd);
    }


    /**
     * Set the Player
     * @param player
     */
    fun setPlayer(player: Player?) {
        // A null player, or a call before initializeAnalytics, is ignored rather than clearing the
        // player already set.
        if (mVideoAnalytics != null && player != null) {
            mVideoAnalytics?.setPlayer(player);
        }
    }

    /**
     * Report Playback is Request
     */
    fun reportPlaybackRequested() {
        mVideoAnalytics?.reportPlaybackRequested(mVideoAnalyticsInfo?.getVideoContentMetadata() ?: null);
    }

    /**
     * Report Playback buffered is started
     */
    fun reportPlaybackLoading() {
        mVideoAnalytics?.reportPlaybackMetric(
            "Conviva.playback_state",
            ConvivaSdkConstants.PlayerState.BUFFERING
        );
    }

    /**
     * Report video duration
     * @param duration
     *
     */
    fun reportPlaybackStarted(duration: Long?) {
        duration?.let {
            // Integer division by 1000 turns ExoPlayer's milliseconds into whole seconds, e.g.
            // 125900 becomes 125; a null duration keeps the stored value.
            mVideoAnalyticsInfo?.setVideoDuration(duration / 1000);
        }
        // Content info is pushed after the duration update so the metadata sent carries it, and
        // only then does the state move to PLAYING.
        mVideoAnalytics?.setContentInfo(mVideoAnalyticsInfo?.getVideoContentMetadata());
        mVideoAnalytics?.reportPlaybackMetric(
            "Conviva.playback_state",
            ConvivaSdkConstants.PlayerState.PLAYING
        );
    }

    /**
     * Report if playback in paused
     */
    fun reportPlaybackPaused() {
        mVideoAnalytics?.reportPlaybackMetric(
            "Conviva.playback_state",
            ConvivaSdkConstants.PlayerState.PAUSED
        );
    }

    /**
     * Report error message
     */
    fun reportPlayBackError(errorMessage: String) {
        mVideoAnalytics?.reportPlaybackError(
            errorMessage,
            ConvivaSdkConstants.ErrorSeverity.FATAL
        );
    }

    /**
     * Report that playback is ended
     */
    fun reportPlaybackEnded() {
        mVideoAnalytics?.reportPlaybackEnded();
    }

    /**
     * Report playback is stopped
     */
    fun reportPlaybackStopped() {
        mVideoAnalytics?.reportPlaybackMetric(
            "Conviva.playback_state",
            ConvivaSdkConstants.PlayerState.STOPPED
        );
    }

    /**
     * Report Rendered Frame Rate
     * @param frameRate
     */
    fun reportRenderedFrameRate(frameRate: Int) {
        mVideoAnalytics?.reportPlaybackMetric(
            "Conviva.playback_frame_rate",
            frameRate
        );
    }

    /**
     * Report Encoded Frame Rate
     * @param frameRate
     *
     */
    fun reportEncodedFrameRate(frameRate: Int) {
        // Also stored in the metadata, so a later setContentInfo in reportPlaybackStarted includes
        // the encoded rate.
        mVideoAnalyticsInfo?.updateEncodedFrameRate(frameRate);
        mVideoAnalytics?.reportPlaybackMetric(
            "Conviva.playback_encoded_frame_rate",
            frameRate
        );
    }

    /**
     * Report Bit rate
     * @param bitRate
     *
     */
    fun reportBitRate(bitRate: Int) {
        mVideoAnalytics?.reportPlaybackMetric(
            "Conviva.playback_bitrate",
            bitRate
        );
    }

    /**
     * Report bit rate for ads stream
     * @param bitRate
     *
     */
      fun reportAdsBitRate(bitRate: Int) {
        // Sent on the ad session, so ad bitrate is kept apart from the content bitrate sent by
        // reportBitRate.
        mAdAnalytics?.reportAdMetric(
            "Conviva.playback_bitrate",
            bitRate
        );
    }

    /**
     * Report seek is started
     * @param position
     */
    fun reportSeekStarted(position: Long) {
        mVideoAnalytics?.reportPlaybackMetric(
            "Conviva.playback_seek_started",
            position.toInt()
        );
    }

    /**
     * Report seek is ended
     * @param position
     */
    fun reportSeekEnded(position: Long) {
        mVideoAnalytics?.reportPlaybackMetric(
            "Conviva.playback_seek_ended",
            position
        );
    }

    /**
     * Report app is backgrounded
     */
    fun reportAppBackgrounded() {
        // These go straight to the SDK rather than through a session object.
        ConvivaAnalytics.reportAppBackgrounded();
    }

    /**
     * report app is foregrounded
     */
    fun reportAppForegrounded() {
        ConvivaAnalytics.reportAppForegrounded();
    }

    /**
     * Release resources of Analytics sdk
     */
    fun release() {
        // Both sessions are released before the SDK itself; the fields still hold the released
        // objects afterwards.
        mVideoAnalytics?.release();
        mAdAnalytics?.release();
        ConvivaAnalytics.release();
    }

    fun initializeAdsAnalytics(
        exoPlayerManager: AdsLoader,
        adsTagUrl: String?,
        adType: VideoAdsData.AdType?
    ) {
        // A null tag is stored as an empty string here but passed as null in the extra data below;
        // a null adType is stored as an empty position.
        mVideoAnalyticsInfo?.setAdsUrl(adsTagUrl ?: "");
        mVideoAnalyticsInfo?.setAdsPosition(if (adType == null) "" else adType.toString())
        val adExtraData = HashMap<String, Any?>();
        adExtraData.put("Conviva.ad_tag_url", adsTagUrl)
        adExtraData.put("Conviva.playertype", ConvivaSdkConstants.AdPlayer.CONTENT.toString())
        // Hands the ads loader to the ad session so it can follow ad events, tagged with the ad
        // tag URL and marked as played in the content player.
        mAdAnalytics?.setAdListener(exoPlayerManager, adExtraData);
    }

    /**
     * Report is ad break is started
     */
    fun reportAdsBreakStarted() {
        // Every break is reported as client-side ads played in the content player.
        mVideoAnalytics?.reportAdBreakStarted(
            ConvivaSdkConstants.AdPlayer.CONTENT,
            ConvivaSdkConstants.AdType.CLIENT_SIDE
        )
    }

    /**
     * Report is ad break is ended
     */
    fun reportAdsBreakEnded() {
        mVideoAnalytics?.reportAdBreakEnded()
    }

    /**
     * Report when ad started
     */
    fun reportAdsStarted(ad: Ad) {
        // The current ad's data is built before the ad metadata is read, so the started report
        // describes this ad; the PLAYING state and the ad's VAST media bitrate follow.
        mVideoAnalyticsInfo?.buildAdsAnalyticsData(ad)
        mAdAnalytics?.reportAdStarted(mVideoAnalyticsInfo?.getAdsContentMetadata());
        mAdAnalytics?.reportAdMetric(
            "Conviva.playback_state",
            ConvivaSdkConstants.PlayerState.PLAYING
        );
        mAdAnalytics?.reportAdMetric("Conviva.playback_bitrate", ad.vastMediaBitrate);
    }

    /**
     * Report when ad ended
     */
    fun reportAdsEnded() {
        mAdAnalytics?.reportAdEnded();
    }

    /**
     * Report ad load failed
     */
    fun reportAdFailed(errorMessage: String) {
        // An empty message or the literal text "null" becomes "NA"; any other text, e.g.
        // "timeout", is sent unchanged.
        val message = if (errorMessage.isEmpty() || errorMessage == "null") "NA" else errorMessage;
        mAdAnalytics?.reportAdFailed(message, mVideoAnalyticsInfo?.getAdsContentMetadata())
        // A failed ad also closes the ad break on the content session, so content reporting leaves
        // the break state.
        mVideoAnalytics?.reportAdBreakEnded()
    }

    /**
     * Report ad loaded
     * @param ad
     */
    fun reportAdLoaded(ad: Ad) {
        // As in reportAdsStarted, the metadata is rebuilt from this ad before it is reported.
        mVideoAnalyticsInfo?.buildAdsAnalyticsData(ad)
        mAdAnalytics?.reportAdLoaded(mVideoAnalyticsInfo?.getAdsContentMetadata())
    }

    /**
     * Report ad skipped
     */
    fun reportAdSkipped() {
        mAdAnalytics?.reportAdSkipped()
    }
}
