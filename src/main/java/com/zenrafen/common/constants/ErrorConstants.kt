/*
 * Keeps the player's error codes and log messages as compile-time constants, which are inlined
 * wherever they are used. The Int values identify playback, decoder, DRM and geo-blocking
 * failures, and the Strings are log text. Codes in the 11000s belong to the license and DRM
 * session group, apart from the 10000s player group.
 */
package com.zenrafen.common.constants

object ErrorConstants {

    const val PLAYER_ERROR_10001_UNABLE_TO_GET_STREAM = 10001
    const val PLAYER_ERROR_10003_UNABLE_TO_GET_DECODERS = 10003
    const val PLAYER_ERROR_10004_UNABLE_NO_SECURE_DECODERS = 10004
    const val PLAYER_ERROR_10005_DECODER_NOT_PROVIDED = 10005
    const val PLAYER_ERROR_10006_DECODER_UNABLE_TO_INSTANTIATE = 10006
    /**
     * This is a String holding status text, unlike the Int codes around it. The numeric code for
     * the same geo-blocked case is 10014, below.
     */
    const val PLAYER_GEO_BLOCKED_SERVER_MSG = "403"
    /**
     * Ends in a space so a type name can be appended straight after it.
     */
    const val PLAYER_TYPE_UNSUPPORTED = "Unsupported type: "

    const val PLAYER_DRM_ERROR_10008_DRM_SCHEME_NOT_SUPPORT = 10008
    const val PLAYER_DRM_ERROR_10007_UNKNOWN_DRM_ERROR = 10007
    const val PLAYER_ERROR_10014_GEO_BLOCKED_ERROR = 10014

    //Player Generic Error
    const val PLAYER_ERROR_10999_GENERIC_ERROR = 10999
    const val PLAYER_ERROR_10998_HBO_API_ERROR = 10998

    /*
      DRM Error
       */
    const val DRM_DEBUG_REQ_START = "Executing DRMtoday request to : "
    const val DRM_INIT_EXCEPTION_INVALID_URL = "CASTLAB_DRM_ISSUE No valid DRMtoday backend URL specified!"
    const val DRM_INIT_EXCEPTION_INVALID_MERCHANT = "CASTLAB_DRM_ISSUE No valid merchant specified!"
    const val DRM_INIT_EXCEPTION_INVALID_SESSIONID = "CASTLAB_DRM_ISSUE No valid SessionID specified!"
    const val DRM_INIT_EXCEPTION_INVALID_USERID = "CASTLAB_DRM_ISSUE No valid userID specified!"
    /**
     * The same prefix, trailing space included, begins each DRM_ message string below except the
     * request one.
     */
    const val DRM_ISSUE_TAG = "CASTLAB_DRM_ISSUE "
    const val DRM_EXCEPTION_DATA_SRC_ERROR = "CASTLAB_DRM_ISSUE dataSourceFactory error !"
    const val DRM_EXCEPTION_ERROR_LICENSE_ACQUISITION = "CASTLAB_DRM_ISSUE Error during license acquisition"
    const val DRM_EXCEPTION_PARSING_JSON = "CASTLAB_DRM_ISSUE Error while parsing response "
    const val DRM_EXCEPTION_LICENSE_NOT_FOUND = "CASTLAB_DRM_ISSUE License not found"
    const val DRM_EXCEPTION_ENCODE_REQUEST = "CASTLAB_DRM_ISSUE Unable to encode request data: "
    /**
     * These two share the 11000s range, kept apart from the 10000s player codes.
     */
    const val DRM_ERROR_11004_LICENSE_ERROR = 11004
    const val DRM_ERROR_11005_DRM_SESSION_ERROR = 11005

}
