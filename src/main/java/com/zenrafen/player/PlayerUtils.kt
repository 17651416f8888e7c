/*
 * Gathers helpers for an ExoPlayer-based player exposed to React Native. They convert and clamp
 * playback positions, toggle system bars, check picture-in-picture access, list and format tracks,
 * and map HTTP and playback errors to messages or numeric codes. Track data flows from
 * getAvailableTracksList, which reads the track selector's mapped info into TrackInfo lists, into
 * the WritableArray builders, which turn those lists into name/id maps or plain strings for
 * JavaScript. Two shared Handler fields keep state between calls, one for the position runnable
 * and one for delayed retries. Each is created lazily and set back to null by its matching remove
 * or cancel method.
 */
package com.zenrafen.player

import android.app.AppOpsManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Process
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.gson.Gson
import com.teldetor.sdk.bean.ErrorResponseBean
import com.teldetor.sdk.bean.TrackBean
import com.zenrafen.R
import com.zenrafen.common.constants.utils.AppUtil
import com.zenrafen.player.model.TrackInfo
import java.io.IOException
import java.util.Locale
import retrofit2.HttpException

object PlayerUtils {

    private val TAG = PlayerUtils::class.java.simpleName
    /**
     * Passed to postDelayed in milliseconds, so a queued retry runs five seconds after
     * retryPlayback is called.
     */
    private const val PLAYBACK_RETRY_DELAY = 5000L
    const val PLAYER_FORWARD_REWIND_INTERVAL_IN_SEC = 10L
    /**
     * A reported position equal to the sentinel constant maps to 0, as does a null player; any
     * other value goes through AppUtil.millisecToSec.
     */
    fun getCurrentPosition(player: Player?) =
        player?.let { if (player.currentPosition != -9223372036854775807L) AppUtil.millisecToSec(player.currentPosition) else 0L }
            ?: 0L

    fun getBufferedPosition(player: Player?) =
        player?.let { if (player.bufferedPosition != -9223372036854775807L) AppUtil.millisecToSec(player.bufferedPosition) else 0L }
            ?: 0L

    /**
     * Follows the same rule as the two getters above; playbackPositionCheck uses this result as
     * its upper bound, so a null player gives a bound of 0.
     */
    fun getDuration(player: Player?) = player?.let {
        if (player.getDuration() != -9223372036854775807L) AppUtil.millisecToSec(player.getDuration()) else 0L
    } ?: 0L

    /**
     * The retry handler is created only on the first call after a cancel, with the no-argument
     * Handler constructor, so it binds to the Looper of the thread making that call; a null
     * runnable posts nothing.
     */
    fun retryPlayback(runnable: Runnable?) {
        if (retryStreamHandler == null) {
            retryStreamHandler = Handler()
        }
        try {
            runnable?.let {
                retryStreamHandler?.postDelayed(it, PLAYBACK_RETRY_DELAY)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * One Gson instance is shared by every getHttpExceptionMessage call instead of being built per
     * error.
     */
    private val gson = Gson()

    /**
     * Resolves a user-facing message in this order: the parsed body's msg, then its message, then
     * the raw body text, then the throwable's localizedMessage; throwables other than
     * HttpException go straight to the last step.
     */
    fun getHttpExceptionMessage(t: Throwable): String {
        if (t is HttpException) {
            val errorBody = t.response()?.errorBody()
            // The body is read into a local string once, because the later steps reuse this text;
            // an IOException while reading returns localizedMessage at once.
            val error = try {
                errorBody?.string() ?: ""
            } catch (e: IOException) {
                e.printStackTrace()
                return t.localizedMessage
            }
            try {
                // Any parse failure or missing field is caught here and falls through to the
                // raw-text check, so malformed JSON still yields the body text if there is any.
                val errorResponse = gson.fromJson(error, ErrorResponseBean::class.java)
                if (!TextUtils.isEmpty(errorResponse.msg)) {
                    return errorResponse.msg
                }
                if (!TextUtils.isEmpty(errorResponse.message)) {
                    return errorResponse.message
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            // The error body has already been consumed, so the text read above is returned
            if (!TextUtils.isEmpty(error)) {
                return error
            }
        }
        return t.localizedMessage
    }


    /**
     * Non-null only between startPlayerPositionHandler and removePlayerPositionHandler; its null
     * state is what lets the next start create a new handler and post again.
     */
    private var playerPositionHandler: Handler? = null
    /**
     * Set by retryPlayback and cleared by cancelPlaybackRetry, so every retry posted after a
     * cancel goes to a new handler.
     */
    private var retryStreamHandler: Handler? = null

    /**
     * Interval for updating the playback position
     */
    const val UPDATE_PLAYBACK_POSITION_INTERVAL = 1000

    /* Hides the status and navigation bars in sticky immersive mode */
    fun hideSystemNavigationBar(view: View) {
        // View flags must be set on the main thread, and bridge calls can arrive on other threads,
        // so the change is posted there.
        UiThreadUtil.runOnUiThread {
            view.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }
    }

    /* Shows the system bars again while keeping the fullscreen layout */
    fun showSystemNavigationBar(view: View) {
        UiThreadUtil.runOnUiThread {
            view.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        }
    }

    /**
     * Clamps a seek target to the range from 0 to getDuration(player); for example, with a
     * duration of 120, a position of 130 becomes 120, a position of -5 becomes 0, and 60 is kept.
     */
    fun playbackPositionCheck(position: Long, player: Player?): Long {
        var playbackPosition = position
        // getDuration is read separately for the comparison and the assignment; with a null player
        // both give 0, so every positive position becomes 0.
        if (playbackPosition > getDuration(player)) {
            playbackPosition = getDuration(player)
        } else {
            if (playbackPosition < 0) {
                playbackPosition = 0
            }
        }
        return playbackPosition
    }

    /*
     * Checks whether picture-in-picture is allowed for the app, always false below Android O
     * */
    fun hasPIPPermissions(context: Context?): Boolean {
        var isPermitted = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A null context leaves the manager null, the safe call yields null, and the
            // comparison with MODE_ALLOWED is then false.
            val manager = context?.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager?
            isPermitted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                manager?.unsafeCheckOpNoThrow(
                    AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                    Process.myUid(), "com.zenrafen"
                ) == AppOpsManager.MODE_ALLOWED
            } else {
                manager?.checkOpNoThrow(
                    AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                    Process.myUid(), "com.zenrafen"
                ) == AppOpsManager.MODE_ALLOWED
            }
        }
        return isPermitted
    }

    /**
     * Only the first call after a remove creates the handler and posts the runnable immediately;
     * later calls just return the existing handler without posting again.
     */
    fun startPlayerPositionHandler(runnable: Runnable?): Handler? {
        if (playerPositionHandler == null) {
            playerPositionHandler = Handler()
            runnable?.let { playerPositionHandler!!.post(it) }
        }
        return playerPositionHandler
    }

    /* Stops the playback position updates and releases the handler */
    fun removePlayerPositionHandler(runnable: Runnable?) {
        try {
            // Without an active handler there is nothing to remove; otherwise the handler is
            // dropped even when the runnable is null, so the next start begins fresh.
            if (playerPositionHandler == null) return
            runnable?.let { playerPositionHandler!!.removeCallbacks(runnable) }
            playerPositionHandler = null
        } catch (e: Exception) {

        }
    }

    /*
     * Removes the playback retry handler
     * */
    fun cancelPlaybackRetry(runnable: Runnable?) {
        // Does nothing if no retry was ever scheduled; otherwise it passes the handler and
        // runnable to AppUtil.removeRunnable and clears the field.
        retryStreamHandler?.let {
            AppUtil.removeRunnable(it, runnable)
            retryStreamHandler = null
        }
    }


    /**
     * Returns null rather than an empty list when there are no video tracks, which is why the
     * first element of getAvailableTracksList's Triple is nullable.
     */
    private fun sortQualityTrackList(availableTrackList: MutableList<TrackInfo>?): MutableList<TrackInfo>? {
        if (availableTrackList.isNullOrEmpty()) {
            Log.e(TAG, "ERROR availableTrackList size 0")
            return null
        } else {
            // Orders tracks by resolution descending, then by bitrate ascending, so (720, 3000),
            // (1080, 5000), (720, 2000) become (1080, 5000), (720, 2000), (720, 3000); the list is
            // sorted in place and returned.
            availableTrackList.sortWith { bitrate1, bitrate2 ->
                val valueComparison = bitrate2.resolution - bitrate1.resolution
                if (valueComparison == 0) {
                    bitrate1.bitrate - bitrate2.bitrate
                } else valueComparison
            }
            return availableTrackList
        }

    }


    /**
     * Returns (video, subtitle, audio) lists; with a null selector or no mapped info, the result
     * is (null, empty, empty).
     */
    fun getAvailableTracksList(
        trackSelector: DefaultTrackSelector?,
        player: ExoPlayer?
    ): Triple<MutableList<TrackInfo>?, MutableList<TrackInfo>, MutableList<TrackInfo>> {

        val availableSubtitleTracks = mutableListOf<TrackInfo>()
        val availableQualityTracks = mutableListOf<TrackInfo>()
        var availableAudioTracks = mutableListOf<TrackInfo>()

        // currentMappedTrackInfo is read once, so every renderer index below refers to the same
        // mapping snapshot.
        val mappedTrackInfo = trackSelector?.currentMappedTrackInfo
        if (mappedTrackInfo != null) {
            for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {

                val trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex)

                // Renderers with no track groups are skipped; a null player makes each
                // renderer-type comparison false, so no tracks are added.
                if (trackGroupArray.length != 0) {
                    // Renderer track types: 2 video, 3 text, 1 audio
                    if (player?.getRendererType(rendererIndex) == 2) {
                        for (i in 0 until trackGroupArray.length) {
                            val trackGroup = trackGroupArray.get(i)
                            for (j in 0 until trackGroup.length) {
                                // Each format in each group becomes one entry; groupIndex and
                                // trackIndex record its position in trackGroupArray, and height is
                                // used as the resolution.
                                availableQualityTracks.add(
                                    TrackInfo(
                                        trackGroupArray,
                                        resolution = trackGroup.getFormat(j).height,
                                        groupIndex = i,
                                        trackIndex = j,
                                        bitrate = trackGroup.getFormat(j).bitrate
                                    )
                                )
                            }
                        }
                    } else if (player?.getRendererType(rendererIndex) == 3) {

                        for (i in 0 until trackGroupArray.length) {
                            val trackGroup = trackGroupArray.get(i)

                            for (j in 0 until trackGroup.length) {
                                availableSubtitleTracks.add(
                                    TrackInfo(
                                        trackGroupArray,
                                        language = trackGroup.getFormat(j).language,
                                        groupIndex = i,
                                        trackIndex = j
                                    )
                                )
                            }
                        }
                    } else if (player?.getRendererType(rendererIndex) == 1) {

                        for (i in 0 until trackGroupArray.length) {
                            val trackGroup = trackGroupArray.get(i)

                            for (j in 0 until trackGroup.length) {
                                availableAudioTracks.add(
                                    TrackInfo(
                                        trackGroupArray,
                                        language = trackGroup.getFormat(j).language,
                                        groupIndex = i,
                                        trackIndex = j
                                    )
                                )
                            }
                        }
                    }


                }
            }
        }
        return Triple(
            sortQualityTrackList(availableQualityTracks),
            availableSubtitleTracks,
            availableAudioTracks
        )
    }


    /**
     * Builds the {name, id} map shape shared by all the language array builders below.
     */
    private fun createTrackWritableMap(name: String?, id: String?): WritableMap {
        val trackMap = Arguments.createMap()
        trackMap.putString("name", name)
        trackMap.putString("id", id)
        return trackMap
    }

    /**
     * Uses each bean's language as the display name and its code as the id; a null or empty input
     * gives null, not an empty array.
     */
    fun getHboSubtitleAudioLanguageWritableArr(availableTrackList: List<TrackBean>?): WritableArray? {

        val languageList = Arguments.createArray()
        if (availableTrackList.isNullOrEmpty()) {
            return null
        } else {
            for (trackInfo in availableTrackList) {
                languageList.pushMap(createTrackWritableMap(trackInfo.language, trackInfo.code))
            }
            return languageList
        }
    }

    /**
     * Turns a tag into a display name: the part before the first dash is lowercased and matched
     * against the available locales. For example, "en-US" becomes "en" and then "English" in the
     * device's display language.
     */
    private fun getFullLocale(language: String?, isDefault: Boolean): String? {
        var fullLanguage = language
        val id = language?.substringBefore("-")
        val shortLanguage = id?.lowercase()
        val languageCode = fullLanguage
        if (!isDefault) {
            val locale = Locale.getAvailableLocales().find {
                it.language == shortLanguage
            }
            val lang = locale?.displayLanguage
            // When no locale matches, the original text is returned unchanged.
            fullLanguage = lang ?: languageCode
            return fullLanguage
        } else {
            val locale = Locale.getAvailableLocales().find {
                it.language == shortLanguage
            }
            val lang = locale?.displayLanguage
            // The default variant appends the marker, giving for example "English (Default)".
            fullLanguage = "${lang ?: languageCode} (Default)"
            return fullLanguage
        }
    }

    /**
     * Uses shownText for the display name and language for the id; every entry whose language
     * equals defaultAudio gets the default marker, and a null or empty list gives null.
     */
    fun getHooqAudioWritableArr(
        defaultAudio: String,
        availableTrackList: List<TrackInfo?>?
    ): WritableArray? {
        if (availableTrackList.isNullOrEmpty()) {
            return null
        } else {
            val languageList = Arguments.createArray()
            availableTrackList.forEach {
                // A null entry never equals defaultAudio here, so it falls into the second branch
                // and produces a map with null name and id.
                if (defaultAudio == it?.language) {
                    languageList.pushMap(
                        createTrackWritableMap(
                            getFullLocale(it.shownText, true),
                            it.language
                        )
                    )
                } else {
                    languageList.pushMap(
                        createTrackWritableMap(
                            getFullLocale(
                                it?.shownText,
                                false
                            ), it?.language
                        )
                    )
                }
            }
            return languageList
        }
    }

    /**
     * Like the audio builder but with no default marker: every entry gets a plain display name
     * from shownText and its language as the id.
     */
    fun getHooqSubtitleWritableArr(
        availableTrackList: List<TrackInfo?>?,
        context: Context
    ): WritableArray? {
        if (availableTrackList.isNullOrEmpty()) {
            return null
        } else {
            val languageList = Arguments.createArray()
            availableTrackList.forEach {
                languageList.pushMap(
                    createTrackWritableMap(
                        getFullLocale(
                            it?.shownText,
                            false
                        ), it?.language
                    )
                )
            }
            return languageList
        }
    }

    /**
     * Unlike the language builders, this one returns an empty array for a null or empty list and
     * pushes only each track's shownText string.
     */
    fun getAvailableTracksWritableArr(
        availableTrackList: List<TrackInfo>?,
        context: Context
    ): WritableArray {
        val qualityList = Arguments.createArray()
        if (!availableTrackList.isNullOrEmpty()) {
            for (trackInfo in availableTrackList) {
                qualityList.pushString(trackInfo?.shownText)
            }
        }
        return qualityList
    }

    /**
     * Only the unsupported-scheme string resource yields 10008 and is logged with its own text;
     * any other input yields 10007 and is logged with the unknown-DRM message.
     */
    fun getPlayerDrmError(drmErrorCode: Int, context: Context): Int {
        var messageRes = drmErrorCode
        var errorCode = 10007
        if (drmErrorCode != R.string.error_drm_not_supported && drmErrorCode == R.string.error_drm_unsupported_scheme) {
            errorCode = 10008
        } else {
            messageRes = R.string.error_drm_unknown
        }
        // A failure to resolve the message string is ignored, so the code is still returned.
        try {
            Log.e(
                MaxStreamPlayer::class.java.name,
                "${errorCode}-${context.getString(messageRes)}"
            )
        } catch (e: Exception) {

        }
        return errorCode
    }

    /**
     * Maps a playback exception to a numeric code; the message is only written to the log, so
     * callers receive just the integer.
     */
    fun getPlayerDrmError(exoPlaybackException: ExoPlaybackException, context: Context): Int {
        var errorString: String
        var errorCode = 0
        try {
            // Exception types: 0 source, 1 renderer
            when (exoPlaybackException.type) {
                0 -> {
                    // The cause's string form is searched for "403" anywhere, so a cause whose
                    // text includes that status marks the error as geo-blocked (10014); a null
                    // cause gives the text "null" and leads to 10001.
                    val isGeoBlockError = "${exoPlaybackException.cause}".contains("403")
                    if (isGeoBlockError) {
                        errorString = context.getString(R.string.geo_blocked_error)
                        errorCode = 10014
                    } else {
                        errorString = context.getString(R.string.error_source)
                        errorCode = 10001
                    }
                }

                1 -> {
                    val rendererException = exoPlaybackException.rendererException
                    if (rendererException is MediaCodecRenderer.DecoderInitializationException) {
                        // With codecInfo set, the decoder was found but failed to start (10006);
                        // otherwise a decoder query cause gives 10003, secureDecoderRequired gives 10004 and
                        // anything else 10005.
                        if (rendererException.codecInfo == null) {
                            if (rendererException.cause is MediaCodecUtil.DecoderQueryException) {
                                errorString = context.getString(R.string.error_querying_decoders)
                                errorCode = 10003
                            } else if (rendererException.secureDecoderRequired) {
                                errorString = context.getString(
                                    R.string.error_no_secure_decoder,
                                    rendererException.mimeType
                                )
                                errorCode = 10004
                            } else {
                                errorString = context.getString(
                                    R.string.error_no_decoder,
                                    rendererException.mimeType
                                )
                                errorCode = 10005
                            }
                        } else {
                            errorString = context.getString(
                                R.string.error_instantiating_decoder,
                                rendererException.codecInfo
                            )
                            errorCode = 10006
                        }
                    } else if (rendererException is DrmSession.DrmSessionException) {
                        // A DRM session error whose message contains the marker text yields 10004
                        // for licenses (11004); a null message or any other text yields 11005.
                        if (exoPlaybackException.rendererException.message != null) {
                            if (exoPlaybackException.rendererException.message?.contains("CASTLAB_DRM_ISSUE ") == true) {
                                errorCode = 11004
                                errorString = context.getString(R.string.error_drm_license)
                            } else {
                                errorCode = 11005
                                errorString = context.getString(R.string.error_drm_session)
                            }
                        } else {
                            errorCode = 11005
                            errorString = context.getString(R.string.error_drm_session)
                        }
                    } else {
                        // Renderer exceptions other than decoder-initialization or DRM-session
                        // errors yield 10999 with no message.
                        errorString = ""
                        errorCode = 10999
                    }
                }

                else -> {
                    errorString = ""
                    errorCode = 10999
                }
            }
        } catch (e: Exception) {
            // Any exception thrown while classifying, including while resolving a string resource,
            // falls back to 10999 with an empty message.
            errorString = ""
            errorCode = 10999
        }
        // Logs under MaxStreamPlayer's class name in the form code-message, for example "10001-"
        // followed by the source-error text.
        Log.e(MaxStreamPlayer::class.java.name, "${errorCode}-${errorString}")
        return errorCode
    }
}
