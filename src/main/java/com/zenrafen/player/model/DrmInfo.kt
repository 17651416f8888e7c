/*
 * Immutable DRM settings for one stream. The nullable key request properties and session ID are
 * kept privately and exposed as an empty array or empty string instead of null.
 */
package com.zenrafen.player.model

import java.util.UUID

class DrmInfo(
    val drmSchemeUuid: UUID?,
    val drmLicenseUrl: String,
    drmKeyRequestProperties: Array<String>?,
    val isDrmMultiSession: Boolean,
    sessionID: String?,
    val userID: String,
    val drmAssetID: String
) {
    private val rawDrmKeyRequestProperties: Array<String>? = drmKeyRequestProperties

    private val rawSessionID: String? = sessionID
    val drmKeyRequestProperties: Array<String>
        get() = rawDrmKeyRequestProperties ?: arrayOf()
    val sessionID: String
        get() = rawSessionID ?: ""
}
