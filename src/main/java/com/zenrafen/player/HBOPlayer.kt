/*
 * Wraps the vendor HboPlayerView so a host can drive playback through PlayerControlListener and
 * hear back through PlayerStateListener. Commands such as start, pause and seek are forwarded to
 * the underlying player, mostly on the UI thread. The player's state callbacks turn into listener
 * events. Once the tracks appear, the vendor API is asked for language names, and these are
 * attached to the audio and subtitle TrackBeans. The resulting lists reach the host once, when
 * both the name lookup and the ready state have happened, in either order. While the player is
 * ready, a self-reposting Runnable reports position and buffer every 1000 ms.
 */
package com.zenrafen.player

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.view.SurfaceView
import android.view.View
import android.widget.Toast

import com.facebook.react.bridge.UiThreadUtil
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.teldetor.sdk.api.HboApiDelegate
import com.teldetor.sdk.bean.PlayBackBean
import com.teldetor.sdk.bean.TrackBean
import com.teldetor.sdk.bean.response.LanguageMapBean
import com.teldetor.sdk.listener.OnRespListener
import com.teldetor.sdk.player.HboPlayerView
import com.zenrafen.common.constants.utils.AppUtil
import com.zenrafen.player.model.TrackInfo
import com.zenrafen.player.model.UriSample

/**
 * Every event goes through playerListener, which may be null, so each callback uses a safe call or
 * a null check first.
 */
class HBOPlayer(context: Context, private val playerListener: PlayerStateListener?) :
    HboPlayerView(context), PlayerControlListener {

    private var playerPositionHandler: Handler? = null
    /**
     * Holds the play-when-ready state to restore when startPlayer is called again after a pause.
     */
    private var shouldAutoPlay = false
    private var currentUriSample: UriSample? = null
    /**
     * Seek target applied by onStartPlay when playback begins; it stays 0 unless
     * setPlaybackPosition or seekTo set it first.
     */
    private var playbackPosition = 0L
    private var isPlayerInitialized = false
    private var audioTrackBeanList: MutableList<TrackBean>? = mutableListOf()
    internal var subtitleTrackBeanList: MutableList<TrackBean>? = mutableListOf()
    private var availableTrackList: MutableList<TrackInfo>? = mutableListOf()
    /**
     * Set when the language lookup finished before the player was ready, so that the ready state
     * sends the track lists instead.
     */
    internal var isTrackFetchSuccess = false
    /**
     * Once true, track changes no longer trigger a lookup and the lists are not sent again;
     * clearTrackList does not reset it.
     */
    internal var isTrackSetUpDone = false
    internal var playerIsReady = false
    private val mHboApiDelegate = HboApiDelegate.Builder().build()
    private val playerEventListener = PlayerEventListener()

    /**
     * setSecure on the cast SurfaceView keeps the video out of screenshots and non-secure
     * displays; the cast throws if the view is not a SurfaceView.
     */
    init {
        setupPlayerViewCallback(context)
        (videoSurfaceView as SurfaceView).setSecure(true)
    }

    override fun getPlayerInstance(): Player? = player!!

    override fun getIsMuted() = false

    override fun updateTrack(index: Int) {
    }

    override fun startMidrollVideoAd() {
    }

    override fun startPostrollAd() {

    }

    override fun onAdLoadedError() {}

    override fun showControls() {
        super.showController()
    }

    override fun hideControls() {
        super.hideController()
    }

    override fun hideSystemNavigationBar() {}

    override fun onForwardRewindPressed(isForward: Boolean) {
        if (isForward)
            forward(10)
        else
            rewind(10)
    }

    override fun updateCatchUpPlaybackUrl(sample: UriSample?) {
    }

    /**
     * Only the first call loads a uri. Later calls store the new sample but just restore the saved
     * play state, so a different uri is not played.
     */
    override fun startPlayer(
        uriSample: UriSample?,
        showSubtitle: Boolean,
        isVod: Boolean?,
        isCatchUp: Boolean?
    ) {
        PlayerUtils.hideSystemNavigationBar(this)
        currentUriSample = uriSample
        if (!isPlayerInitialized) {
            initializePlayer(currentUriSample?.uri)
            isPlayerInitialized = true
        } else {
            if (player != null) {
                UiThreadUtil.runOnUiThread { setPlay(shouldAutoPlay) }
            }
        }
    }

    /**
     * Saves playWhenReady before pausing so that a later startPlayer resumes in the same state
     * rather than always playing.
     */
    override fun pausePlayer() {
        UiThreadUtil.runOnUiThread {
            if (player != null) {
                shouldAutoPlay = player!!.playWhenReady
                setPlay(false)
                playerListener?.onPlaybackStop()
            }
        }
    }

    /**
     * releasePlayer runs on the calling thread, while view removal is posted to the UI thread; any
     * exception from that step is swallowed.
     */
    override fun stopPlayer() {
        releasePlayer()
        try {
            UiThreadUtil.runOnUiThread { removeAllViews() }
        } catch (error: Exception) {
        }

    }

    override fun stopLoading() {
        playerListener?.onStopLoading()
    }

    /**
     * startPlayback and pausePlayback also set shouldAutoPlay, so a later startPlayer repeats the
     * user's last choice.
     */
    override fun startPlayback() {
        UiThreadUtil.runOnUiThread {
            setPlay(true)
            shouldAutoPlay = true
            playerListener?.onPlaybackStart()
        }
    }

    override fun pausePlayback() {
        UiThreadUtil.runOnUiThread {
            shouldAutoPlay = false
            setPlay(false)
            playerListener?.onPlaybackPause()
        }
    }

    /**
     * Seek requests that arrive before the first ready state are dropped, not queued. The position
     * is checked first and then converted to milliseconds.
     */
    override fun updatePlaybackPosition(position: Long) {
        if (player != null && playerIsReady) {
            var newPosition = PlayerUtils.playbackPositionCheck(position, player)
            newPosition = AppUtil.secToMillisec(newPosition)
            seekToPosition(newPosition)
        }
    }

    override fun toggleMute() {
    }

    override fun seekTo(seconds: Int) {
        try {
            playbackPosition = AppUtil.secToMillisec(seconds.toLong())
            seekToPosition(playbackPosition)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only stores the position; nothing seeks until onStartPlay applies it.
     */
    fun setPlaybackPosition(seconds: Int) {
        playbackPosition = AppUtil.secToMillisec(seconds.toLong())
    }

    /**
     * The lookup uses the second argument as the bean code; when the player is not ready the
     * change is dropped.
     */
    override fun updateSubtitleTrack(code: String?, language: String) {
        val track = lookUpTrackBeanFromList(language, subtitleTrackBeanList)
        if (playerIsReady) {
            changeSubtitleLanguageTrack(track)
        }
    }

    /**
     * An empty code returns at once. A code with no match passes on the placeholder bean from
     * lookUpTrackBeanFromList.
     */
    override fun updateAudioTrack(trackCode: String) {
        if (TextUtils.isEmpty(trackCode)) return
        if (playerIsReady) {
            changeAudioLanguageTrack(lookUpTrackBeanFromList(trackCode, audioTrackBeanList))
        }
    }

    /**
     * After this the lists are null rather than empty, so lookups return the placeholder and
     * notifyJsWithAvailableTracks skips them.
     */
    private fun clearTrackList() {
        subtitleTrackBeanList?.clear()
        subtitleTrackBeanList = null
        audioTrackBeanList?.clear()
        audioTrackBeanList = null
        availableTrackList?.clear()
        availableTrackList = null
    }

    /**
     * Reads the player's current audio and subtitle tracks first; the callback then fills in
     * language names on those same bean objects.
     */
    private fun getSubtitleAudioTrackBean() {
        val audioList = audioLanguageTrack
        val subList = subtitleLanguageTrack

        mHboApiDelegate?.getAudioAndSubtitleLangMapText(object :
            OnRespListener<Map<Int, List<LanguageMapBean>>> {
            override fun onSuccess(audioAndSubtitleLangMap: Map<Int, List<LanguageMapBean>>) {
                // Key 1 of the response is read as the audio name map and key 2 as the subtitle
                // map. A missing or empty map sets that field to null.
                val audioListMap = audioAndSubtitleLangMap[1]
                val subListMap = audioAndSubtitleLangMap[2]

                if (audioList != null && audioList.isNotEmpty()) {
                    audioTrackBeanList = mapTrackLanguageText(audioList, audioListMap)
                }

                if (subList != null && subList.isNotEmpty()) {
                    subtitleTrackBeanList = mapTrackLanguageText(subList, subListMap)
                }

                // Handles both orders. If the player is already ready, the lists are sent now.
                // Otherwise the flag is set and state 3 sends them later.
                if (playerIsReady && !isTrackSetUpDone) {
                    notifyJsWithAvailableTracks()
                } else {
                    isTrackFetchSuccess = true
                }
            }

            override fun onError(e: Throwable) {
                Log.e(TAG, "getAudioAndSubtitleMap API error")
            }
        })
    }

    /**
     * Changes the beans in place. Codes are compared ignoring case, and the first match wins. For
     * example, code "EN" takes the name of map entry "en". Returns null if either input is null or
     * empty.
     */
    private fun mapTrackLanguageText(
        list: MutableList<TrackBean>?,
        listMap: List<LanguageMapBean>?
    ): MutableList<TrackBean>? {
        if (list == null || list.isEmpty() || listMap == null || listMap.isEmpty()) return null
        for (track in list) {
            for (languageMapBean in listMap) {
                if (track.code.equals(languageMapBean.code, true)) {
                    track.language = languageMapBean.lang
                    break
                }
            }
        }
        return list
    }

    /**
     * The flags are set before notifying, so a repeat call from the other path is skipped. The
     * audio and subtitle arrays are sent only when non-empty, but quality is always sent.
     */
    internal fun notifyJsWithAvailableTracks() {
        isTrackSetUpDone = true
        isTrackFetchSuccess = false
        playerListener?.apply {
            if (!audioTrackBeanList.isNullOrEmpty()) {
                updateAudioLanguage(PlayerUtils.getHboSubtitleAudioLanguageWritableArr(audioTrackBeanList))
            }

            if (!subtitleTrackBeanList.isNullOrEmpty()) {
                updateSubtitleLanguage(PlayerUtils.getHboSubtitleAudioLanguageWritableArr(subtitleTrackBeanList))
            }

            updateAvailableQuality(
                PlayerUtils.getAvailableTracksWritableArr(
                    availableTrackList,
                    context
                )
            )
        }
    }

    private fun initializePlayer(uri: String?) {
        playContent(uri)
        playerListener?.onLoading()
    }

    /**
     * Returns the first bean whose code equals the given code exactly. If there is none, it
     * returns a new bean with index pair (-1, -1) and an empty code.
     */
    private fun lookUpTrackBeanFromList(
        code: String?,
        list: MutableList<TrackBean>?
    ): TrackBean {
        if (list != null && list.isNotEmpty()) {
            for (trackBean in list) {
                if (trackBean.code == code) {
                    return trackBean
                }
            }
        }
        return TrackBean(Pair(-1, -1), "")
    }

    /**
     * Cancels pending API calls first, so a late language response does not refill the cleared
     * lists. It then removes the position Runnable so no more ticks are posted.
     */
    private fun releasePlayer() {
        mHboApiDelegate?.cancelAllRequest()
        playerListener?.onPlaybackStop()
        clearTrackList()
        currentUriSample = null
        PlayerUtils.removePlayerPositionHandler(playerPositionUpdate)
        release()
    }

    private fun setupPlayerViewCallback(context: Context) {
        setHboPlayViewCallback(object : HboPlayerView.HboPlayViewCallback() {
            override fun onAPIError(error: Throwable) {
                // Reports a fixed error code with retry set to true, and shows the error's message
                // as a toast.
                playerListener?.onPlaybackError(10998, null, true)
                Toast.makeText(context, error.localizedMessage, Toast.LENGTH_SHORT).show()
            }

            override fun onPlayerError(error: ExoPlaybackException) {
                super.onPlayerError(error)
                if (playerListener != null) {
                    playerListener?.onPlaybackError(
                        PlayerUtils.getPlayerDrmError(error, this@HBOPlayer.context),
                        null,
                        true
                    )
                    playerListener?.onStopLoading()
                }
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(playWhenReady, playbackState)
                // 2 = buffering, 3 = ready, 4 = ended
                when (playbackState) {
                    2 -> {
                        // Attached on every buffering state. It is what triggers the language
                        // lookup through onTracksChanged.
                        player?.addListener(playerEventListener)
                    }
                    3 -> {
                        playerIsReady = true
                        playerListener?.onDurationUpdate(PlayerUtils.getDuration(player))
                        // Each entry into the ready state gets a new handler from PlayerUtils,
                        // which runs playerPositionUpdate.
                        playerPositionHandler =
                            PlayerUtils.startPlayerPositionHandler(playerPositionUpdate)

                        // Case where the language lookup finished earlier: isTrackFetchSuccess is
                        // true and setup is not done, so the stored lists are sent now.
                        if (!isTrackSetUpDone && isTrackFetchSuccess) {
                            notifyJsWithAvailableTracks()
                        }

                        if (playWhenReady && playerListener != null)
                            playerListener?.onPlaybackStart()
                        else if (!playWhenReady && playerListener != null)
                            playerListener?.onPlaybackPause()
                    }
                    4 -> {
                        playerListener?.onPlaybackComplete()
                        // The Runnable is removed only if a handler was ever created, which means
                        // the ready state was reached at least once.
                        playerPositionHandler?.let {
                            PlayerUtils.removePlayerPositionHandler(playerPositionUpdate)
                        }
                    }
                }
            }

            // Clears the loading state, then seeks to the stored playbackPosition; this is 0 on a
            // fresh start.
            override fun onStartPlay(playBackBean: PlayBackBean) {
                playerListener?.onStopLoading()
                seekToPosition(playbackPosition)
            }

            override fun onBackBtnClick() {}

        })
    }

    /**
     * Inner class, so it reads and changes the player's flags and track lists directly.
     */
    inner class PlayerEventListener : Player.EventListener {
        override fun onTracksChanged(
            trackGroups: TrackGroupArray,
            trackSelections: TrackSelectionArray
        ) {
            if (!isTrackSetUpDone) {
                getSubtitleAudioTrackBean()
            }
        }

        override fun onSeekProcessed() {
            playerListener?.onManualPlaybackPositionChangeComplete()
        }
    }

    /**
     * Reposts itself through playerPositionHandler every 1000 ms. It stops when removed or when
     * the handler is null.
     */
    private val playerPositionUpdate = object : Runnable {
        override fun run() {
            sendDurationUpdate()
            playerPositionHandler?.postDelayed(this, 1000)
        }
    }

    private fun sendDurationUpdate() {
        if (playerListener != null && player != null) {
            playerListener.onPlaybackPositionUpdate(PlayerUtils.getCurrentPosition(player))
            // The buffered duration is always passed as 0; only the buffered position carries a
            // value.
            playerListener.onBufferUpdate(0, PlayerUtils.getBufferedPosition(player))
        }
    }

    companion object {
        /**
         * Log tag taken from the class's simple name.
         */
        internal val TAG = HBOPlayer::class.java.simpleName
    }
}
