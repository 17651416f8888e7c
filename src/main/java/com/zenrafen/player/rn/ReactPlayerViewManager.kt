package com.zenrafen.player.rn

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.util.Util
import com.teldetor.sdk.api.HboApiDelegate
import com.teldetor.sdk.bean.response.LoginResp
import com.teldetor.sdk.bean.response.ProfileResp
import com.teldetor.sdk.listener.OnRespListener
import com.zenrafen.R
import com.zenrafen.common.constants.utils.AppUtil
import com.zenrafen.player.ConvivaAnalyticsService
import com.zenrafen.player.HBOPlayer
import com.zenrafen.player.MaxStreamPlayer
import com.zenrafen.player.PlayerControlListener
import com.zenrafen.player.PlayerStateListener
import com.zenrafen.player.PlayerUtils
import com.zenrafen.player.ad.AdUtils.getBoolFromReadableMap
import com.zenrafen.player.ad.AdUtils.getIntFromReadableMap
import com.zenrafen.player.ad.AdUtils.getStringFromReadableMap
import com.zenrafen.player.ad.VideoAdsData
import com.zenrafen.player.hbo.SPUtils
import com.zenrafen.player.model.DrmInfo
import com.zenrafen.player.model.UriSample
import com.zenrafen.player.model.UriSample.ContentProvider
import retrofit2.HttpException

class ReactPlayerViewManager : SimpleViewManager<FrameLayout>(), LifecycleEventListener,
	PlayerStateListener, IReactNativeEventEmitter {
	var playerControlListener: PlayerControlListener? = null
	private var hostResumedFromPIP = false
	private var pausedByScreenLock = false
	private var hostPaused = false
	private var inPictureInPictureMode = false
	private var isPlaying = false
	var isTrailer: Boolean = false
	var shouldStartPlayer: Boolean = false
	var shouldResumeFromPosition: Int = 0
	private var videoAdsData: VideoAdsData? = null
	internal var container: FrameLayout? = null
	private var playbackUrl: String? = ""
	private var mReactContext: ThemedReactContext? = null
	private var shouldRefreshSessionHBO = false
	private var accessToken: String? = ""
	private var authorizationId = ""
	private var playerUserID = ""
	private var drmAssetID = ""
	private var assetID: String? = ""
	private val COMMA = ","
	private var drmUrl: String? = ""
	private var subtitles: ReadableArray? = null
	private var startMuted: Boolean? = false
	private var shouldPlayAd = false
	private var isStandalonePreroll = false
	private var contentProvider: ContentProvider? = null
	private var lastVolume = 0f

	@ReactProp(customType = "", name = "playbackObj")
	fun setPlaybackData(container: FrameLayout?, playbackMapWithAd: ReadableMap) {
		val playbackObj = getMapFromReadableMap(playbackMapWithAd, "playbackObj")
		val adObj = getMapFromReadableMap(playbackMapWithAd, "adObj")
		val contentObj = getMapFromReadableMap(playbackObj, "content")
		val tag = getStringFromReadableMap(contentObj, "id")

		// Reset runs before parsing, so ad and provider state from the previous prop does not
		// carry over.
		resetDefaultValue()

		playbackObj?.let {
			Log.d(TAG, "1 ")
			ConvivaAnalyticsService.setPlaybackData(playbackMapWithAd)

			Log.d(TAG, "2 ")
			setupPlaybackInfo(playbackObj, tag)

			Log.d(TAG, "3 ")
			setupPlayer()
		} ?: run {
			//This is standalone preroll
			isStandalonePreroll = true
		}
		// This runs after playback parsing, so setupAdData sees the isStandalonePreroll flag set
		// just above.
		adObj?.let { setupAdData(it) }
	}

	private fun getMapFromReadableMap(map: ReadableMap?, key: String): ReadableMap? {
		return if (map != null && map.hasKey(key)) {
			map.getMap(key)
		} else {
			null
		}
	}

	private fun resetDefaultValue() {
		shouldPlayAd = true
		isStandalonePreroll = false
		contentProvider = ContentProvider.MAXSTREAM
	}

	override fun onHostResume() {
		hostPaused = false

		//Whenever app comes back from PiP mode
		if (hostResumedFromPIP) {
			hostResumedFromPIP = false
		} else if (pausedByScreenLock) {
			pausedByScreenLock = false
			playerControlListener?.startPlayback()
			return
		} else if (!inPictureInPictureMode) {
			shouldStartPlayer = true
			setAppOnWake()
			if (playbackUrl != null && playerControlListener != null) {
				playerControlListener?.startPlayer(
					getPlayerInfo(),
					if (shouldPlayAd) videoAdsData?.isImaAd()?.let {
						if (it) !TextUtils.isEmpty(videoAdsData?.getCurrentPlayingAdId())
						else videoAdsData?.validPrerollId() ?: false
					} ?: false else false,
					startMuted,
					isTrailer
				)
				(playerControlListener as? HBOPlayer)?.setUseController(false)
			}
		}
	}

	private fun setAppOnWake() {
		try {
			this.mReactContext?.run {
				this.currentActivity?.run {
					this.window?.run {
						this.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
					}
				}
			}
		} catch (e: Exception) {
		}
	}

	override fun onHostPause() {
		val context: Context? = mReactContext?.applicationContext
		hostPaused = true
		// Playback is left running when the host pauses because it is entering PiP.
		if (canEnterPip && context != null && PlayerUtils.hasPIPPermissions(context)) {
			//IGNORE: onHostPause will be called when host will enter in PIP mode
			//So when it's in PIP mode, player will keep playing
			return
		}
		playerControlListener?.let {
			if (isTrailer) {
				// A trailer's mute state is captured so that the next startPlayer restores it.
				this.startMuted = it.getIsMuted()
			}
			// This makes the next onHostResume call startPlayback on the existing player instead
			// of startPlayer.
			pausedByScreenLock = true
			it.pausePlayback()
		}
	}

	override fun onHostDestroy() {
		unsetAppOnWake()
		//stop previously playing player
		playerControlListener?.let {
			it.stopPlayer()
			playerControlListener = null
		}
		// If the host is destroyed while in PiP, the task is moved to the back.
		if (inPictureInPictureMode) mReactContext?.currentActivity?.moveTaskToBack(false)
	}

	private fun unsetAppOnWake() {
		try {
			this.mReactContext?.run {
				this.currentActivity?.run {
					this.window?.run {
						this.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
					}
				}
			}
		} catch (e: Exception) {
		}
	}

	override fun getName() = MAX_STREAM_PLAYER_CLASS

	fun forwardRewindPressed(isForward: Boolean) {
		playerControlListener?.onForwardRewindPressed(isForward)
	}

	fun getIsPlayying(): Boolean = isPlaying

	fun getPlayerInstance(): Player? = playerControlListener?.getPlayerInstance()

	fun pausePlayback() {
		playerControlListener?.pausePlayback()
	}

	fun onAudioSelected(audioTrack: String?) {
		audioTrack?.let { playerControlListener?.updateAudioTrack(it) }

	}

	fun onSubtitleSelected(language: String?, subtitle: String?) {
		subtitle?.let { playerControlListener?.updateSubtitleTrack(language, it) }
	}

	/**
	 * This mirrors the non-PiP path of onHostPause, so the next resume continues playback.
	 */
	fun onScreenLocked() {
		playerControlListener?.let {
			if (isTrailer) {
				this.startMuted = it.getIsMuted()
			}
			pausedByScreenLock = true
			it.pausePlayback()
		}
	}

	override fun onPictureInPictureModeChanged(_isPictureInPictureMode: Boolean) {
		val params = Arguments.createMap()
		params.putBoolean("pipMode", _isPictureInPictureMode)
		sendJSEvent("onPipModeChanged", params)

		//Whenever app comes back from PiP mode
		if (hostPaused && !_isPictureInPictureMode && inPictureInPictureMode) {
			hostResumedFromPIP = true
			playerControlListener?.hideSystemNavigationBar()
		} else {
			hostResumedFromPIP = false
		}

		//Whenever app leaves PiP mode while the host is not paused
		if (!hostPaused && !_isPictureInPictureMode && inPictureInPictureMode && !isTrailer) {
			playerControlListener?.hideSystemNavigationBar()
		}
		inPictureInPictureMode = _isPictureInPictureMode
	}

	fun onTrackSelected(position: Int) {
		playerControlListener?.updateTrack(position)
	}

	fun stopPlayback() {
		//stop previously playing player
		playerControlListener?.let {
			it.stopPlayer()
			playerControlListener = null
		}
	}

	fun startPlayback() {
		playerControlListener?.startPlayback()
	}

	fun toggleMute() {
		playerControlListener?.toggleMute()
	}

	fun updatePlaybackPosition(timePosition: Int) {
		playerControlListener?.updatePlaybackPosition(timePosition.toLong())
	}

	fun seekTo(playbackPosition: Int) {
		playerControlListener?.updatePlaybackPosition(playbackPosition.toLong())
	}

	fun hidePlayerControls() {
		playerControlListener?.hideControls()
	}

	fun showPlayerControls() {
		playerControlListener?.showControls()
	}

	fun updateCatchUpPlaybackUrl(catchUpPlayUrl: String?) {
		// The URL is stored only while a player exists. With no player the call is ignored.
		if (playerControlListener != null) {
			this.playbackUrl = catchUpPlayUrl
			playerControlListener?.updateCatchUpPlaybackUrl(getPlayerInfo())
		}
	}

	fun startFullScreenMidroll() {
		playerControlListener?.let {
			videoAdsData?.let { adData ->
				if (adData.validMidrollId()) {
					// The midroll starts only when a player exists and the midroll ID is valid.
					// shouldPlayAd then feeds the ad flag used by onHostResume.
					adData.currentPlayingAdType = VideoAdsData.AdType.MIDROLL
					playerControlListener?.startMidrollVideoAd()
					shouldPlayAd = true
				}
			}
		}
	}

	fun startFullScreenPostroll() {
		playerControlListener?.let {
			videoAdsData?.let { adData ->
				if (adData.validPostId()) {
					adData.currentPlayingAdType = VideoAdsData.AdType.POSTROLL
					playerControlListener?.startPostrollAd()
					shouldPlayAd = true
				}
			}
		}
	}

	/**
	 * Each view instance gets its own VideoAdsData and registers for host lifecycle events.
	 */
	override fun createViewInstance(reactContext: ThemedReactContext): FrameLayout {
		val root = LayoutInflater.from(reactContext).inflate(R.layout.react_player_layout, null)
		container = root.findViewById(R.id.container)
		videoAdsData = VideoAdsData()
		mReactContext = reactContext
		reactContext.addLifecycleEventListener(this)
		// A plain FrameLayout is returned when the layout has no container view.
		return container ?: FrameLayout(reactContext)
	}

	val canEnterPip: Boolean
		get() =
			//Can enter PIP only when media is playing and it is not a trailer
			isPlaying && !isTrailer

	private fun setupAdData(adsData: ReadableMap?) {
		// videoAdsData is null only before createViewInstance, in which case every setter is
		// skipped. A missing adEngine becomes an empty provider string.
		with(videoAdsData) {
			this?.isStandalonePreroll = this@ReactPlayerViewManager.isStandalonePreroll
			this?.prerollId = getStringFromReadableMap(adsData, "prerollId")
			this?.midrollId = getStringFromReadableMap(adsData, "midrollId")
			this?.postrollId = getStringFromReadableMap(adsData, "postrollId")
			adsData?.let { this?.adTimeout = getIntFromReadableMap(it, "adsTimeout").toLong() }
			this?.setProvider(
				getStringFromReadableMap(adsData, "adEngine") ?: ""
			)
			// Preroll is the starting ad type for new ad data.
			this?.currentPlayingAdType = VideoAdsData.AdType.PREROLL
		}
	}

	private fun setupPlaybackInfo(playbackObj: ReadableMap, tag: String?) {
		val provider = getStringFromReadableMap(playbackObj, "provider") ?: ""

		// Inside this initializer the local val is not yet in scope, so the assignment below sets
		// the field. An unknown provider returns early, which leaves the field at MAXSTREAM from
		// resetDefaultValue and all playback fields unchanged. setupPlayer still runs afterwards.
		val contentProvider = try {
			val upperProvider = provider.uppercase()
			// HBO is matched by its JS name, the others by their enum name
			val value = if (ContentProvider.HBO.jsName == upperProvider) ContentProvider.HBO
			else ContentProvider.valueOf(upperProvider)
			contentProvider = value
			value
		} catch (e: IllegalArgumentException) {
			Log.e(TAG, "ERROR content provider not matched")
			return
		}

		when (contentProvider) {
			ContentProvider.HOOQ -> {
				// Ads are off for HOOQ, but the preroll ID is still recorded, and the ad provider
				// is set only when that ID is non-empty.
				shouldPlayAd = false
				drmUrl = getStringFromReadableMap(playbackObj, "license") ?: ""
				playbackUrl = getStringFromReadableMap(playbackObj, "content")
				accessToken = getStringFromReadableMap(playbackObj, "accessToken")
				authorizationId = getStringFromReadableMap(playbackObj, "authorization") ?: ""
				val textTracks = getTextTracksFromReadableMap(playbackObj, "textTracks")
				// Subtitles are read only from the "webvtt" array. Otherwise the field is left as
				// it was.
				if (textTracks?.hasKey("webvtt") == true) {
					subtitles = textTracks.getArray("webvtt")
				}
				val preroll: String = getStringFromReadableMap(playbackObj, "preroll") ?: ""
				videoAdsData?.prerollId = preroll
				if (preroll.isNotEmpty()) {
					videoAdsData?.setProvider(VideoAdsData.AdsProvider.HOOQ.name)
				}
				shouldResumeFromPosition = getIntFromReadableMap(playbackObj, "duration")
			}

			ContentProvider.HBO -> {
				shouldPlayAd = false
				shouldResumeFromPosition = getIntFromReadableMap(playbackObj, "duration")
				playbackUrl = getStringFromReadableMap(playbackObj, "assetID")
				shouldRefreshSessionHBO =
					getBoolFromReadableMap(playbackObj, "isShouldRefreshSessionHBO") ?: false
				accessToken = getStringFromReadableMap(playbackObj, "accessToken")
				authorizationId = getStringFromReadableMap(playbackObj, "authorization") ?: ""
			}

			else -> {
				playbackUrl = getStringFromReadableMap(playbackObj, "url")
				assetID = tag
				accessToken = getStringFromReadableMap(playbackObj, "accessToken")
				authorizationId = getStringFromReadableMap(playbackObj, "authorization") ?: ""
				drmAssetID = getStringFromReadableMap(playbackObj, "drmAssetID") ?: ""
				playerUserID = getStringFromReadableMap(playbackObj, "userID") ?: ""
				shouldResumeFromPosition = getIntFromReadableMap(playbackObj, "duration")
				startMuted = getBoolFromReadableMap(playbackObj, "muted")
				isTrailer = getBoolFromReadableMap(playbackObj, "isTrailer") ?: false
				Log.d(TAG, "muted, starteMuted $startMuted")
			}
		}
	}

	private fun getTextTracksFromReadableMap(map: ReadableMap, key: String): ReadableMap? {
		return if (map.hasKey(key)) {
			map.getMap(key)
		} else {
			null
		}
	}

	private fun setupPlayer() {
		contentProvider?.let {
			// A player that already exists is kept: new playback data does not replace it until
			// stopPlayback clears the listener.
			if (playerControlListener != null) {
				Log.e(TAG, "Error setup player error")
				return
			}

			if (ContentProvider.HBO == it) {
				val jwt = SPUtils.get("JWT", "") as String

				// An empty authorization builds no player. A token that differs from the stored
				// JWT is saved, and the player is then built only after login and profile succeed.
				// The seek step below then finds a null listener and does nothing.
				if (TextUtils.isEmpty(authorizationId)) return
				if (authorizationId != jwt) {
					SPUtils.put("JWT", authorizationId)
					getHboLoginResponse(authorizationId)
				} else if (shouldRefreshSessionHBO) {
					getHboLoginResponse(authorizationId)
					return
				} else {
					//Setup player
					HBOPlayer(mReactContext as ThemedReactContext, this).also { player ->
						if (shouldResumeFromPosition > 0) {
							player.setPlaybackPosition(shouldResumeFromPosition)
						}
						playerControlListener = player
						container?.addView(player)
						if (shouldStartPlayer) playerControlListener?.startPlayer(
							getPlayerInfo(),
							false,
							startMuted,
							isTrailer
						)
					}
				}
			} else {
				//Setup MaxStreamPlayer
				val adsData = videoAdsData ?: VideoAdsData()
				val player = MaxStreamPlayer(
					mReactContext as ThemedReactContext,
					this,
					adsData
				)
				player.setUseController(false)
				playerControlListener = player
				container?.addView(player)
			}
			//Seek to the resume position when one was provided
			if (shouldResumeFromPosition > 0) {
				playerControlListener?.seekTo(shouldResumeFromPosition)
			}
		} ?: Log.e(TAG, "Error setup player error")
	}

	private fun getHboLoginResponse(authorization: String?) {
		val hbo = HboApiDelegate.Builder().build()
		hbo.authenticateCustomerForOperator("Telkomsel_HBO",
			authorization,
			"0",
			object : OnRespListener<LoginResp> {
				override fun onError(throwable: Throwable) {
					handleHboApiError(throwable)
				}

				override fun onSuccess(resp: LoginResp?) {
					if (resp != null) {
						getHboProfile(hbo, resp)
					}
				}
			})
	}

	private fun getHboProfile(hbo: HboApiDelegate, resp: LoginResp) {
		val sessionToken = resp.sessionToken
		val hboD2cSg = resp.channelPartnerID
		hbo.getProfile(sessionToken, "0", hboD2cSg, object : OnRespListener<ProfileResp> {
			override fun onError(throwable: Throwable) {
				// On 401 the stored session token and partner ID are dropped so they are not
				// reused.
				if (throwable is HttpException && throwable.code() == 401) {
					SPUtils.remove("session_token")
					SPUtils.remove("HBO_D2C_SG")
				}
				handleHboApiError(throwable)
			}

			override fun onSuccess(profileResp: ProfileResp) {
				// The session is persisted only after the profile call succeeds.
				SPUtils.put("session_token", sessionToken)
				SPUtils.put("HBO_D2C_SG", hboD2cSg)

				//Setup player
				HBOPlayer(mReactContext as ThemedReactContext, this@ReactPlayerViewManager)
					.also { player ->
						playerControlListener = player
						if (shouldResumeFromPosition > 0) {
							player.setPlaybackPosition(shouldResumeFromPosition)
						}

						// First measure child according to parent's size
						player.measure(
							View.MeasureSpec.makeMeasureSpec(
								container?.width ?: 0,
								View.MeasureSpec.EXACTLY
							),
							View.MeasureSpec.makeMeasureSpec(
								container?.height ?: 0,
								View.MeasureSpec.EXACTLY
							)
						)
						// Then layout child according to parent's size
						player.layout(0, 0, container?.width ?: 0, container?.height ?: 0)
						// The size is set from the container before attaching, and falls back to
						// 0x0 when there is no container.
						container?.addView(player)
						// This path always starts unmuted and as a non-trailer, whatever
						// startMuted and isTrailer hold.
						if (shouldStartPlayer) playerControlListener?.startPlayer(
							getPlayerInfo(),
							false,
							false,
							false
						)
					}
			}
		})
	}

	internal fun getPlayerInfo(): UriSample {
		// MAXSTREAM always takes the DRM URL from AppUtil, overriding anything parsed. The session
		// ID is rebuilt on each call using the current time.
		if (contentProvider == ContentProvider.MAXSTREAM) {
			drmUrl = AppUtil.castlabDrmUrl
		}
		val drmInfo = DrmInfo(
			Util.getDrmUuid("widevine"),
			drmUrl ?: "", null, false, getSessionID(
				playerUserID, drmAssetID, assetID, accessToken,
				authorizationId
			), playerUserID, drmAssetID
		)
		return UriSample(
			"",
			false,
			drmInfo,
			playbackUrl ?: "",
			"",
			contentProvider,
			subtitles
		)
	}

	private fun getSessionID(
		userId: String,
		drmAssetId: String,
		assetId: String?,
		token: String?,
		authorization: String
	): String {
		return try {
			val timestamp = System.currentTimeMillis() / 1000
			// The comma-joined fields are user, package tag, DRM asset, unix seconds, platform,
			// asset, token and authorization. Null asset or token values are written as the text
			// "null". For example, userId "u1", drmAssetId "d2" and 1234567 ms give
			// "u1,com.zenrafen,d2,1234,android,a3,t,z" before Base64.
			val rawSession = userId + COMMA + "com.zenrafen" + COMMA + drmAssetId + COMMA + timestamp +
					COMMA + "android" + COMMA + assetId + COMMA + token + COMMA + authorization
			// NO_WRAP keeps the encoded value on a single line with no line breaks.
			Base64.encodeToString(rawSession.toByteArray(), Base64.NO_WRAP)
		} catch (e: Exception) {
			""
		}
	}

	override fun sendJSEvent(eventName: String?, params: Any?) {
		mReactContext?.let {
			eventName?.let { event ->
				val emitter =
					it.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
				emitter?.emit(event, params)
			}
		}
	}

	override fun updateAudioLanguage(languages: WritableArray?) {
		val params = Arguments.createMap()
		params.putArray("audioTracks", languages)
		sendJSEvent("onAudioTracksFetchComplete", params)
	}

	override fun updateSubtitleLanguage(subtitles: WritableArray?) {
		val params = Arguments.createMap()
		params.putArray("subtitles", subtitles)
		sendJSEvent("onSubtitleFetchComplete", params)
	}

	override fun updateAvailableQuality(qualities: WritableArray) {
		val params = Arguments.createMap()
		params.putArray("qualities", qualities)
		sendJSEvent("onPlayerRecievedVideoQualities", params)
	}

	override fun onLoading() {
		isPlaying = false
		sendJSEvent("onLoading", null)
	}

	override fun onStopLoading() {
		sendJSEvent("onStopLoading", null)

	}

	override fun onPlaybackStart() {
		isPlaying = true
		sendJSEvent("onPlayerStart", null)
	}

	override fun onPlaybackPause() {
		isPlaying = false
		sendJSEvent("onPlayerPause", null)
		// In PiP the controls are hidden when playback pauses.
		if (inPictureInPictureMode) hidePlayerControls()
	}

	override fun onPlaybackStop() {
		isPlaying = false
		sendJSEvent("onPlayerStop", null)
	}

	override fun onPlaybackComplete() {
		sendJSEvent("onPlaybackComplete", null)
	}

	override fun onPlaybackPositionUpdate(position: Long) {
		val params = Arguments.createMap()
		params.putInt("currentTime", position.toInt())
		sendJSEvent("onPlaybackPositionUpdate", params)
	}

	override fun onManualPlaybackPositionChangeComplete() {
		sendJSEvent("onManualPlaybackPositionChangeComplete", null)
	}

	override fun onDurationUpdate(duration: Long) {
		// Non-positive durations are not forwarded to JS.
		if (duration > 0) {
			val params = Arguments.createMap()
			params.putInt("duration", duration.toInt())
			sendJSEvent("onDurationUpdate", params)
		}
	}

	override fun onBufferUpdate(start: Long, end: Long) {
		val params = Arguments.createMap()
		params.putInt("start", start.toInt())
		params.putInt("end", end.toInt())
		sendJSEvent("onBufferUpdate", params)
	}

	override fun onPlaybackError(errorCode: Int, throwableMsg: String?, isLiveChannel: Boolean) {
		isPlaying = false
		val params = Arguments.createMap().apply {
			this.putInt("errorCode", errorCode)
			this.putBoolean("showErrorDialog", isLiveChannel)
			if (throwableMsg != null) this.putString("message", throwableMsg)
		}

		sendJSEvent("onPlayerError", params)
	}

	override fun requestPlayerViewRerender(ratio: Double) {
		val params = Arguments.createMap().apply {
			this.putDouble("videoRatio", ratio)
		}
		sendJSEvent("rerenderPlayer", params)
	}

	override fun onAdLoaded(ad: View?) {
		ad?.let {
			container?.run {
				this.addView(ad)
				this.requestLayout()
				this.invalidate()
			}
		}

		// shouldPlayAd tracks whether an ad is in progress: it is set here and cleared when the ad
		// completes.
		shouldPlayAd = true
		sendJSEvent("onAdStart", null)
	}

	override fun onAdPlaybackComplete(ad: View?) {
		ad?.let { container?.removeView(it) }
		shouldPlayAd = false
		sendJSEvent("onAdComplete", null)
	}

	internal fun handleHboApiError(throwable: Throwable) {
		val errorCode = if (throwable is HttpException) {
			throwable.code()
		} else {
			// Failures that are not HTTP errors are reported to JS with this fixed code.
			10998
		}
		val errorMessage = PlayerUtils.getHttpExceptionMessage(throwable)
		this.onPlaybackError(errorCode, errorMessage, true)
		// Clearing the stored JWT makes the next HBO setupPlayer see a mismatch and log in again,
		// provided authorization is not empty.
		SPUtils.remove("JWT")
	}

	companion object {
		private val TAG = ReactPlayerViewManager::class.java.simpleName
		const val MAX_STREAM_PLAYER_CLASS = "MaxStreamPlayer"
		private const val ALLOW_PIP_MODE = true
	}
}
