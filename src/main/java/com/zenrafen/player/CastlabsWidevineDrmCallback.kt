/*
 * Builds Widevine licence requests for ExoPlayer. The constructor checks the licence URL,
 * merchant, session and user. executeKeyRequest adds the asset, variant and a fresh log id to the
 * licence URL, sends the user, session and merchant as Base64 JSON in a header, posts the key
 * request, and decodes the licence from the JSON reply. executeProvisionRequest appends the signed
 * request to the provisioning server's default URL and posts an empty body. Both go through post,
 * which opens a new data source from the factory for each request.
 */
package com.zenrafen.player

import android.net.Uri
import android.util.Base64
import android.util.Log
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.MediaDrmCallback
import com.google.android.exoplayer2.upstream.DataSourceInputStream
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util
import com.zenrafen.common.constants.AppConstants
import com.zenrafen.common.constants.ErrorConstants
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.UUID

/**
 * Widevine licence requests to a DRMtoday back end: the user, session and merchant travel in the
 * dt-custom-data header, the asset and variant as query parameters, and the licence comes back
 * Base64-encoded under "license" in a JSON answer. Every failure message starts with
 * ErrorConstants.DRM_ISSUE_TAG.
 */
class CastlabsWidevineDrmCallback(
    licenseUrl: String?,
    private val merchant: String,
    private val assetId: String?,
    private val variantId: String?,
    private val userId: String?,
    private val sessionId: String?,
    private val dataSourceFactory: HttpDataSource.Factory
) : MediaDrmCallback {

    /**
     * A non-null copy of the constructor argument, assigned only after every check passes.
     */
    private val licenseUrl: String

    /**
     * Checks run in the order URL, merchant, session, user, and the first failure throws
     * IllegalArgumentException. Only null is rejected for the session and user, so empty strings
     * pass. The asset and variant may be null.
     */
    init {
        if (licenseUrl.isNullOrEmpty()) throw IllegalArgumentException(ErrorConstants.DRM_INIT_EXCEPTION_INVALID_URL)
        if (merchant.isEmpty()) throw IllegalArgumentException(ErrorConstants.DRM_INIT_EXCEPTION_INVALID_MERCHANT)
        if (sessionId == null) throw IllegalArgumentException(ErrorConstants.DRM_INIT_EXCEPTION_INVALID_SESSIONID)
        if (userId == null) throw IllegalArgumentException(ErrorConstants.DRM_INIT_EXCEPTION_INVALID_USERID)
        this.licenseUrl = licenseUrl
    }

    override fun executeProvisionRequest(uuid: UUID, request: ExoMediaDrm.ProvisionRequest): ByteArray {
        // The request data is turned into text and joined after the parameter constant, with no
        // URL encoding applied here.
        val url = request.defaultUrl + AppConstants.CASTLABS_DRM_REQ_PARAM_SIGNED_REQ + Util.fromUtf8Bytes(request.data)
        return post(url, null, emptyMap())
    }

    override fun executeKeyRequest(uuid: UUID, request: ExoMediaDrm.KeyRequest): ByteArray {
        val uri = Uri.parse(licenseUrl).buildUpon()
        if (assetId != null) uri.appendQueryParameter(AppConstants.CASTLABS_DRM_REQ_PARAM_ASSETID, assetId)
        if (variantId != null) uri.appendQueryParameter(AppConstants.CASTLABS_DRM_REQ_PARAM_VARIANT_ID, variantId)
        // A new random id per key request lets each licence call be traced on its own.
        uri.appendQueryParameter(AppConstants.CASTLABS_DRM_REQ_PARAM_LOG_REQUEST_ID, UUID.randomUUID().toString())

        val customData = JSONObject()
        try {
            customData.put(AppConstants.CASTLABS_DRM_REQ_KEY_USER_ID, userId)
            customData.put(AppConstants.CASTLABS_DRM_REQ_KEY_SESSION_ID, sessionId)
            customData.put(AppConstants.CASTLABS_DRM_REQ_KEY_MERCHANT, merchant)
        } catch (e: JSONException) {
            // JSON errors surface as an IOException that keeps the original exception as its
            // cause.
            throw IOException(ErrorConstants.DRM_EXCEPTION_ENCODE_REQUEST + e.message, e)
        }
        val headers = mapOf(
            AppConstants.CASTLABS_DRM_REQ_KEY_CUSTOM_DATA to
                Base64.encodeToString(customData.toString().toByteArray(), Base64.NO_WRAP),
            AppConstants.CASTLABS_DRM_REQ_KEY_CONTENT_TYPE to AppConstants.CASTLABS_DRM_REQ_VALUE_CONTENT_TYPE_XML
        )
        val response = post(uri.build().toString(), request.data, headers)
        val license = try {
            // optString returns an empty string for a missing key, so a reply without a licence
            // reaches the check below instead of throwing here. Only malformed JSON throws.
            JSONObject(Util.fromUtf8Bytes(response)).optString(AppConstants.CASTLABS_DRM_JSON_KEY_LICENSE)
        } catch (e: JSONException) {
            throw IOException(ErrorConstants.DRM_EXCEPTION_PARSING_JSON + e.message, e)
        }
        if (license.isEmpty()) throw IOException(ErrorConstants.DRM_EXCEPTION_LICENSE_NOT_FOUND)
        return Base64.decode(license, Base64.DEFAULT)
    }

    private fun post(url: String, body: ByteArray?, headers: Map<String, String>): ByteArray {
        Log.d(TAG, ErrorConstants.DRM_DEBUG_REQ_START + url)
        val dataSource = dataSourceFactory.createDataSource()
        // Headers are set before the stream opens the data source, which happens on the first
        // read.
        headers.forEach { (key, value) -> dataSource.setRequestProperty(key, value) }
        val dataSpec = DataSpec.Builder()
            .setUri(url)
            .setHttpMethod(DataSpec.HTTP_METHOD_POST)
            .setHttpBody(body ?: ByteArray(0))
            .setFlags(DataSpec.FLAG_ALLOW_GZIP)
            .build()
        val inputStream = DataSourceInputStream(dataSource, dataSpec)
        try {
            // Reads the whole response. A failure to open or read the stream is wrapped with the
            // acquisition message.
            return Util.toByteArray(inputStream)
        } catch (e: IOException) {
            throw IOException(ErrorConstants.DRM_EXCEPTION_ERROR_LICENSE_ACQUISITION, e)
        } finally {
            // The stream is closed on success and on failure, and any error from closing is
            // ignored.
            Util.closeQuietly(inputStream)
        }
    }

    companion object {
        private val TAG = CastlabsWidevineDrmCallback::class.java.simpleName
    }
}
