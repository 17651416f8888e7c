/*
 * Playback entry that adds a stream URI, ad tag, optional content provider and React Native
 * subtitle list to Sample. Its DRM getters read from the drmInfo handed to Sample.
 */
package com.zenrafen.player.model

import com.facebook.react.bridge.ReadableArray
import java.util.UUID

class UriSample(
    name: String,
    isEnabled: Boolean,
    drmInfo: DrmInfo,
    uri: String,
    adTagUri: String,
    contentProvider: ContentProvider?,
    subtitles: ReadableArray?
) : Sample(name, isEnabled, drmInfo) {
    val uri: String
    val adTagUri: String
    private val contentProvider: ContentProvider?
    val subtitles: ReadableArray?
    enum class ContentProvider(val jsName: String) {
        // jsName is the string form for JavaScript. HBO maps to "HBOGO", while the other two match
        // their constant names.
        MAXSTREAM("MAXSTREAM"), HOOQ("HOOQ"), HBO("HBOGO")
    }

    init {
        this.uri = uri
        this.adTagUri = adTagUri
        this.contentProvider = contentProvider
        this.subtitles = subtitles
    }

    /**
     * The provider field is private, so comparisons go through here; a null provider matches no
     * constant.
     */
    fun contentProviderEquals(contentProvider: ContentProvider): Boolean {
        return contentProvider == this.contentProvider
    }

    /**
     * Always null for this class.
     */
    val extension: String?
        get() = null
    val drmAssetID: String
        get() = drmInfo.drmAssetID
    val drmKeyRequestProperties: Array<String>
        get() = drmInfo.drmKeyRequestProperties
    val drmLicenseUrl: String
        get() = drmInfo.drmLicenseUrl
    val drmSessionID: String
        get() = drmInfo.sessionID

    fun getUUID(): UUID? {
        return drmInfo.drmSchemeUuid
    }

    fun getUUIDString(): String {
        // A null scheme UUID gives an empty string.
        return if (drmInfo.drmSchemeUuid != null) drmInfo.drmSchemeUuid.toString() else ""
    }

    val userID: String
        get() = drmInfo.userID
    val isDrmMultiSession: Boolean
        get() = drmInfo.isDrmMultiSession
}
