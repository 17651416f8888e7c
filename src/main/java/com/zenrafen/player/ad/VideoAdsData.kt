/*
 * Holds the ad provider and the preroll, midroll and postroll ids for a video, and answers which
 * of those ids are usable for that provider.
 */
package com.zenrafen.player.ad

import android.text.TextUtils
import com.zenrafen.common.constants.utils.AppUtil
import java.util.Locale

class VideoAdsData {

    private var providerType: AdsProvider? = null
    var prerollId: String? = null
    var midrollId: String? = null
    var postrollId: String? = null
    var currentPlayingAdType: AdType = AdType.PREROLL

    var isStandalonePreroll: Boolean = false

    var adTimeout: Long = 0

    fun setProvider(provider: String) {
        // An empty name, or one that matches no AdsProvider after upper-casing, leaves
        // providerType unchanged; "in mobi" becomes INMOBI.
        if (TextUtils.isEmpty(provider)) return
        // Drop all spaces and surrounding whitespace before matching the enum name
        val adProvider = provider.replace(" ", "").trim { it <= ' ' }
        try {
            providerType = AdsProvider.valueOf(adProvider.uppercase(Locale.ROOT))
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    fun validPrerollId(): Boolean {
        return isPlacementIdValid(prerollId)
    }

    fun validMidrollId(): Boolean {
        return isPlacementIdValid(midrollId)
    }

    fun validPostId(): Boolean {
        return isPlacementIdValid(postrollId)
    }

    private fun isPlacementIdValid(id: String?): Boolean {
        // InMobi ids must parse to a number above zero, so "0" is rejected; other providers, or no
        // provider, accept any non-empty id.
        return if (providerType == AdsProvider.INMOBI) AppUtil.parseLongWithCatch(id) > 0
        else !TextUtils.isEmpty(id)
    }

    fun anyValidAds(): Boolean {
        // Needs a provider to be set and at least one valid id.
        return providerType != null && (validPrerollId() || validMidrollId() || validPostId())
    }

    fun getProvider() = providerType

    /**
     * PREROLL falls to the else branch.
     */
    fun getCurrentPlayingAdId() = when (currentPlayingAdType) {
        AdType.MIDROLL -> midrollId
        AdType.POSTROLL -> postrollId
        else -> prerollId
    }

    /**
     * True only for AMOBEE and PUBMATIC.
     */
    fun isImaAd(): Boolean {
        return providerEquals(AdsProvider.AMOBEE) || providerEquals(AdsProvider.PUBMATIC);
    }

    fun providerEquals(provider: AdsProvider) = this.providerType == provider

    enum class AdType { PREROLL, MIDROLL, POSTROLL }
    enum class AdsProvider { INMOBI, AMOBEE, HOOQ, FACEBOOK, PUBMATIC }

}
