/*
 * Holds the string keys, event names and fixed values that the native side uses to read props and
 * map entries from JS, emit events back to JS, build DRM license requests and read saved session
 * data. Every member except CUSTOM_DIMENSIONS_MAP is a compile-time const, so its value is inlined
 * wherever it is used. CUSTOM_DIMENSIONS_MAP is a plain val holding a mutable HashMap from
 * dimension name to index, shared by every caller and with no entry for index 5. Several values
 * repeat under different names, so two constants can address the same key.
 */
package com.zenrafen.common.constants

object AppConstants {
  /**
   * These are the literal prop and map keys sent from JS. A change to any value must be matched on
   * the JS side, or the lookup finds nothing.
   */
  const val REACT_PROP_CONTENT_PROVIDER = "provider"
  const val REACT_PROP_CONTENT_BRAND_NAME = "brandName"
  const val REACT_KEY_ASSET_TYPE_IS_TRAILER = "isTrailer"
  const val REACT_KEY_CONTENT_ID = "id"
  const val REACT_KEY_CONTENT_TITLE = "title"
  const val REACT_KEY_CONTENT_TYPE = "contentType"
  const val REACT_PROP_WEB_VIEW_URL = "webViewUrl"
  const val REACT_KEY_PLAYBACKURL = "url"
  const val REACT_KEY_PLAYBACK_DETAIL_MAP = "playbackObj"

  const val REACT_PROP_PROFILE_ID = "profileId"

  const val REACT_PROP_PUB_ID = "pubId"
  /**
   * This has the same string as REACT_KEY_AD_PROVIDER, so both constants read the same "adEngine"
   * entry.
   */
  const val REACT_PROP_BANNER_AD_PROVIDER = "adEngine"

  const val REACT_PROP_AD_UNIT_ID = "adUnitId"
  const val REACT_PROP_MIDROLL_GAP_IN_SEC = "gapMidrollInSec"
  const val REACT_KEY_MIDROLL_DETAIL_MAP = "midrollObj"
  const val REACT_KEY_AD_PLAYBACK_DETAIL_MAP = "adObj"
  /**
   * This has the same value as REACT_KEY_MIDROLL_ID further down.
   */
  const val REACT_PROP_MIDROLL_ID = "midrollId"
  const val REACT_PROP_VIDEO_RATIO = "videoRatio"
  /**
   * This is a Double, not a Float, so comparing or assigning it to a Float needs an explicit
   * conversion.
   */
  const val  DEFAULT_VIDEO_RATIO = 1.76
  const val REACT_KEY_PREROLL_ID = "prerollId"
  const val REACT_KEY_POSTROLL_ID = "postrollId"
  const val REACT_KEY_AD_PROVIDER = "adEngine"
  const val REACT_KEY_MIDROLL_ID = "midrollId"
  const val REACT_KEY_AD_TIMEOUT = "adsTimeout"


  /**
   * Mapping the custom dimensions key to its index
   */
  val CUSTOM_DIMENSIONS_MAP = hashMapOf(
    "user_id" to 1,
    "package" to 2,
    "video_id" to 3,
    "video_name" to 4,
    "error_code" to 6,
    "error_message" to 7,
    "advert_id" to 8,
    "udid" to 9,
    "last_known_location" to 10,
    "ciam_id" to 11,
    "active_user" to 12,
    "user_package" to 13,
    "login_status" to 14,
    "login_type" to 15,
    "login_failure_reason" to 16,
    "package_id" to 17,
    "package_name" to 18,
    "package_variant" to 19,
    "category" to 20,
    "package_position" to 21,
    "video_genre" to 22,
    "release_year" to 23,
    "content_provider" to 24,
    "filter_query" to 25,
    "selected_menu" to 26,
    "sub_menu" to 27,
    "purchase_status" to 28,
    "purchase_failure_reason" to 29,
    "search_query" to 30,
    "signup_status" to 31,
    "signup_failure_reason" to 32,
    "sort_by" to 33,
    "question" to 34,
    "video_category" to 35,
    "timeline_percentage" to 36,
    "duration" to 37,
    "entitlement_level" to 38,
    "tsel_network" to 39
  )

  /***
   * The DRM scheme key
   */
  const val  DRM_SCHEME = "widevine"

  /***
   * DRM placeholder asset and user IDs
   * */
  const val DRM_DEFAULT_ASSET_ID = "incorrectAssetID"
  const val DRM_DEFAULT_USER_ID = "incorrectUserID"
  const val DRM_MERCHANT = "telkomsel"



  // Native keys
  const val REACT_KEY_START_PLAYBACK_IN_MUTE = "muted"
  /**
   * REACT_KEY_DURATION below has the same value as REACT_EMITTER_DURAION, so one key name serves
   * both reading from JS and emitting to it.
   */
  const val REACT_KEY_SHOWTYPE_DETAIL_MAP = "showType"
  const val REACT_KEY_IS_CHANNEL = "isChannel"
  const val REACT_PROP_BUFFERED_START = "start"
  const val REACT_PROP_BUFFERED_END = "end"
  const val REACT_KEY_AUTH = "authorization"
  const val REACT_KEY_DURATION = "duration"
  const val REACT_KEY_DRM_ASSET_ID = "drmAssetID"
  const val REACT_KEY_IS_LOGGEDIN = "isLoggedIn"
  const val REACT_KEY_IS_SHOULD_REFRESH_SESSION_HBO = "isShouldRefreshSessionHBO"

  // Castlabs DRM
  const val CASTLABS_DRM_REQ_KEY_AUTH_TOKEN = "x-dt-auth-token"
  const val CASTLABS_DRM_REQ_KEY_CUSTOM_DATA = "dt-custom-data"
  /**
   * Used together with the text/xml value as a Content-Type header pair.
   */
  const val CASTLABS_DRM_REQ_KEY_CONTENT_TYPE = "Content-Type"
  const val CASTLABS_DRM_REQ_VALUE_CONTENT_TYPE_XML = "text/xml"
  const val CASTLABS_DRM_REQ_KEY_MERCHANT = "merchant"
  const val CASTLABS_DRM_REQ_KEY_USER_ID = "userId"
  const val CASTLABS_DRM_REQ_KEY_SESSION_ID = "sessionId"
  const val CASTLABS_DRM_SESSION_ID_PLATFORM = "android"

  const val CASTLABS_DRM_UUID = "UUID"

  /**
   * This is the same "license" string as the DRM URL key further down.
   */
  const val CASTLABS_DRM_JSON_KEY_LICENSE = "license"
  /**
   * The path fragment has a slash at each end, so it fits between a base URL without a trailing
   * slash and the next path segment.
   */
  const val CASTLABS_DRM_WV_URL = "/license-proxy-widevine/cenc/"
  /**
   * The constant carries its own leading "&" and trailing "=", so it goes straight after an
   * existing query string and is followed by the value. For example, base?x=1 plus this plus v
   * gives base?x=1&signedRequest=v.
   */
  const val CASTLABS_DRM_REQ_PARAM_SIGNED_REQ = "&signedRequest="
  /**
   * This and the next two are bare names, unlike the signed-request constant, so any separator and
   * "=" must be added where they are used.
   */
  const val CASTLABS_DRM_REQ_PARAM_LOG_REQUEST_ID = "logRequestId"
  const val CASTLABS_DRM_REQ_PARAM_ASSETID = "assetId"
  const val CASTLABS_DRM_REQ_PARAM_VARIANT_ID = "variantId"

  // hooq
  const val REACT_KEY_HOOQ_DRM_URL = "license"
  const val REACT_KEY_HOOQ_CONTENT = "content"
  const val REACT_KEY_HOOQ_PREROLL_ID = "preroll"
  const val REACT_KEY_HOOQ_WEBVTT = "webvtt"
  const val REACT_KEY_HOOQ_TEXTTRACKS = "textTracks"

  const val REACT_KEY_USER_ID = "userID"
  const val REACT_KEY_ACCESS_TOKEN = "accessToken"

  // Player Message
  const val REACT_EMITTER_PLAYER_ERROR_EVENT = "onPlayerError"
  /**
   * JS listeners subscribe to these event names by exact match, spelling included, so changing a
   * value needs the same change in JS. Renaming the Kotlin constant does not.
   */
  const val REACT_EMITTER_PLAYER_START_EVENT = "onPlayerStart"
  const val REACT_EMITTER_PLAYER_STOP_EVENT = "onPlayerStop"
  const val REACT_EMITTER_PLAYER_PAUSE_EVENT = "onPlayerPause"
  const val REACT_EMITTER_PLAYBACK_COMPLETE_EVENT = "onPlaybackComplete"
  const val REACT_EMITTER_PLAYBACK_POSITION_UPDATE = "onPlaybackPositionUpdate"
  const val REACT_EMITTER_PLAYBACK_POSITION_CHANGED = "onManualPlaybackPositionChangeComplete"
  const val REACT_EMITTER_BUFFER_UPDATE = "onBufferUpdate"
  const val REACT_EMITTER_DURAION_UPDATE = "onDurationUpdate"
  const val REACT_EMITTER_UPDATE_SUBTITLE_LANGUAGE = "onSubtitleFetchComplete"
  /**
   * This and the next key name fields inside an event payload, not events.
   */
  const val REACT_EMITTER_SUBTITLE_LANG_ARR = "subtitles"
  const val REACT_EMITTER_AUDIO_LANG_MAP = "audioTracks"
  const val REACT_EMITTER_UPDATE_AUDIO_LANGUAGE = "onAudioTracksFetchComplete"
  const val REACT_EMITTER_UPDATE_AVAILABLE_QUALITY = "onPlayerRecievedVideoQualities"
  const val REACT_EMITTER_QUALITY_ARR = "qualities"

  const val REACT_EMITTER_PLAYER_AD_START_EVENT = "onAdStart"
  const val REACT_EMITTER_PLAYER_AD_COMPLETE_EVENT = "onAdComplete"
  const val REACT_EMITTER_PICTURE_IN_PICTURE_MODE_CHANGED = "onPipModeChanged"
  const val REACT_EMITTER_PICTURE_IN_PICTURE_MODE = "pipMode"
  const val REACT_EMITTER_PICTURE_IN_PICTURE_PAUSED_STATUS = "isPiPPaused"
  /**
   * These are payload field names, not event names.
   */
  const val REACT_EMITTER_PLACYBACK_POSITION = "currentTime"
  const val REACT_EMITTER_DURAION = "duration"
  const val REACT_EMITTER_PLAYER_SHOW_LOADING = "onLoading"
  const val REACT_EMITTER_PLAYER_HIDE_LOADING = "onStopLoading"
  const val REACT_EMITTER_BANNER_ON_ADS_OPEN = "onBannerAdsOpen"
  const val REACT_EMITTER_BANNER_ON_ADS_CLOSE = "onBannerAdsClose"
  /**
   * These are payload field names for the error code, the message and the show-dialog flag.
   */
  const val REACT_EMITTER_PLAYER_ERROR_CODE_KEY = "errorCode"
  const val REACT_EMITTER_PLAYER_ERROR_MSG_KEY = "message"
  const val REACT_EMITTER_PLAYER_IS_SHOW_ERROR = "showErrorDialog"
  const val REACT_EMITTER_RENDERER_PLAYER = "rerenderPlayer"
  const val REACT_EMITTER_TRACK_NAME = "name"
  /**
   * This has the same "id" value as REACT_KEY_CONTENT_ID.
   */
  const val REACT_EMITTER_TRACK_CODE = "id"
  const val REACT_EMITTER_CLOSE_WEBVIEW = "closeIflixWebView"
  const val REACT_KEY_HBO_CONTENT_ID = "assetID"



  // HBO SharedPref Keys
  const val HBO_SP_SESSION_TOKEN = "session_token"
  // Previous login by using JWT (If Any)
  const val HBO_SP_PREVIOUS_JWT_LOGIN = "JWT"
  const val HBO_SP_CHANNEL_PARTNER_ID = "HBO_D2C_SG"
  /**
   * The ID is a String, not an Int, so it only equals string profile IDs.
   */
  const val HBO_MULTI_PROFILE_ID = "0"
  const val HBO_ENV_PROD = "PROD"

  /**
   * Key name for a deep link value in FCM message data.
   */
  const val FCM_DEEPLINK_KEY = "deeplink"
}
