/*
 * Builds analytics metadata maps for a video player from a React Native playback map and, later,
 * from an IMA ad. The constructor parses the map once into the fields and fills videoContentInfo
 * with Conviva and c3.cm keys. buildAdsAnalyticsData then fills adsContentInfo, reusing isLive,
 * viewerId and contentCiamId from that parse. Setters add or overwrite single keys afterwards, and
 * the getters hand out the same live map objects rather than snapshots.
 */
package com.zenrafen.player

import android.util.Log
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.google.ads.interactivemedia.v3.api.Ad

class VideoAnalyticsData(playbackMapWithAd: ReadableMap) {
    /**
     * LinkedHashMap keeps keys in insertion order; it stays empty if playbackObj or content is
     * missing.
     */
    var videoContentInfo: MutableMap<String, Any> = LinkedHashMap<String, Any>()


    var adsContentInfo: MutableMap<String, Any> = LinkedHashMap<String, Any>()
    //video
    var streamUrl = "NA"
    var assetName = "NA"
    var isLive = false
    var playerName = "MAXstream - Android"
    var viewerId = "NA"
    var defaultResource = "NA"
    var encodedFrameRate = 0
    var renderedFrameRate = 0

    //comscore
    var contentType = "NA"
    var channel = "NA"
    var brand = "NA"
    var affiliate = "NA"
    var categoryType = "NA"
    var name = "Kaltura"
    var id = "NA"
    var seriesName = "NA"
    var seasonNumber = "NA"
    var showTitle = "NA"
    var episodeNumber = "NA"
    var genre = "NA"
    var genreList = "NA"
    var utmTrackingUrl = "NA"

    //video and ads
    var isLoggedIn = false
    var contentCiamId = "NA"

    //video trailer
    var isTrailer = false
    private val TAG = VideoAnalyticsData::class.java.simpleName

    init {
        buildVideoAnalyticsData(playbackMapWithAd)
    }

    private fun buildVideoAnalyticsData(playbackMapWithAd: ReadableMap) {
        // The nullable receiver lets these calls chain, so a missing playbackObj also yields a
        // null content without throwing.
        val playbackObj =   playbackMapWithAd.getMapFromReadableMap("playbackObj")
        val content =  playbackObj.getMapFromReadableMap("content")
        val showType =   playbackMapWithAd.getMapFromReadableMap("showType")

        // When either map is missing, only the error log runs and every field keeps its default.
        if (content != null && playbackObj != null) {            //video
            // Shadows the property of the same name; the raw value drives the branches below, and
            // this.contentType receives the mapped label.
            val contentType = content.getStringFromReadableMap("contentType") ?: ""
            val title = playbackObj.getStringFromReadableMap("title") ?: ""
            val seriesTitle= content.getStringFromReadableMap("seriesTitle") ?: ""
            // A missing key yields "" from getStringFromReadableMap, so this fallback applies only
            // when getString itself returns null.
            streamUrl = playbackObj.getStringFromReadableMap("url") ?: streamUrl
            id = content.getStringFromReadableMap("id") ?: id

            if(contentType.equals("Episode")){
                seasonNumber = content.getStringFromReadableMap("seriesNo") ?: ""
            } else {
                seasonNumber = "NA"
            }

            // A missing episodeNum reads as 0 and becomes "0", not "NA".
            episodeNumber =
                if (contentType.equals("Episode")) content.getIntFromReadableMap("episodeNum")
                    .toString() else "NA"

            // Example: id "123", seriesTitle "Show", seriesNo "2", episodeNum 5, title "Pilot"
            // gives "[123] Show - S2:E5 - Pilot".
            assetName = when (contentType) {
                "Channel",
                "Live", "Movie", "Trailer" -> {
                    "[$id] $title"
                }

                "Episode" -> {
                    "[$id] $seriesTitle - S$seasonNumber:E$episodeNumber - $title"
                }

                else -> ""
            }

            isLoggedIn =playbackObj .getBoolFromReadableMap("isLoggedIn")


            // viewerId stays "NA" for logged-out users.
            if (isLoggedIn) {
                viewerId =  playbackObj.getStringFromReadableMap("userID") ?: viewerId
            }
            this.contentType = if (
                contentType.equals("Channel") ||
                contentType.equals("Live")
            ) "Live-Linear" else "VOD"
            isTrailer = content.getBoolFromReadableMap("isTrailer")


            // -------------------------------------- comscore analytics data starts here
            if (showType != null) {
                // isLive comes from showType, not from contentType, so it stays false when
                // showType is absent even for "Channel" content.
                isLive = showType.getBoolFromReadableMap("isChannel")
            }
            if (isLive) {
                // Precondition: isLive==true
                channel = title
            }

            brand = playbackObj.getStringFromReadableMap("brandName") ?: brand

            // An unrecognised contentType keeps the previous value, "NA" on first build.
            categoryType = when (contentType) {
                "Channel",
                "Live" -> "Live-Linear"

                "Episode" -> "Episodic"
                "Movie" -> "Movies"
                "Trailer" -> "Trailer"
                else -> categoryType
            }

            seriesName = if (contentType == "Episode") seriesTitle else "NA"
            showTitle = if (contentType == "Channel") "NA" else title

            val genreNames = content.getArrayFromReadableMap("genreNames")

            // Example: ["Drama","Comedy","Kids"] gives genre "Drama" and genreList
            // "Drama|Comedy|Kids"; with one entry the loop range 1..0 is empty.
            if (genreNames != null && genreNames.size() > 0) {
                genre = genreNames.getString(0) ?: "NA"
                genreList = genre
                for (i in 1..genreNames.size() - 1) {
                    genreList = "$genreList|${genreNames.getString(i)}"
                }

            }

            contentCiamId = if (isLoggedIn){
                playbackObj.getStringFromReadableMap("ciamId") ?: contentCiamId
            }else{
                "NA"
            }



            // -------------------------------------- comscore analytics data ends here

            // adding video content metadata
            videoContentInfo["Conviva.streamUrl"] = streamUrl
            videoContentInfo["Conviva.assetName"] = assetName
            videoContentInfo["Conviva.isLive"] = isLive
            videoContentInfo["Conviva.playerName"] = playerName
            videoContentInfo["Conviva.viewerId"] = viewerId
            videoContentInfo["Conviva.defaultResource"] = defaultResource
            videoContentInfo["Conviva.encodedFrameRate"] = encodedFrameRate

            // comscore
            videoContentInfo["c3.cm.contentType"] = this.contentType
            videoContentInfo["c3.cm.channel"] = channel
            videoContentInfo["c3.cm.brand"] = brand
            videoContentInfo["c3.cm.affiliate"] = affiliate
            videoContentInfo["c3.cm.categoryType"] = categoryType
            videoContentInfo["c3.cm.name"] = name
            videoContentInfo["c3.cm.id"] = id
            videoContentInfo["c3.cm.seriesName"] = seriesName
            videoContentInfo["c3.cm.seasonNumber"] = seasonNumber
            videoContentInfo["c3.cm.showTitle"] = showTitle
            videoContentInfo["c3.cm.episodeNumber"] = episodeNumber
            videoContentInfo["c3.cm.genre"] = genre
            videoContentInfo["c3.cm.genreList"] = genreList
            videoContentInfo["c3.cm.utmTrackingUrl"] = utmTrackingUrl

            //video or ads content ciamId
            videoContentInfo["contentCiamId"] = contentCiamId


        } else {
            Log.e(TAG, "Could not find map ${playbackObj?.toString()} ${content?.toString()}")
        }
    }

    private fun ReadableMap.getArrayFromReadableMap(key: String): ReadableArray? {
        return if(this.hasKey(key)) this.getArray(key) else null
    }
    private fun ReadableMap?.getMapFromReadableMap(key: String): ReadableMap? {
        // runCatching turns a value of the wrong type into null instead of an exception.
        return if(this != null && this.hasKey(key)) runCatching { this.getMap(key) }.getOrNull() else null
    }
    private fun ReadableMap.getStringFromReadableMap(key: String): String? {
        // Returns "" rather than null for an absent key, so callers' elvis fallbacks do not fire
        // in that case.
        return if(this.hasKey(key)) this.getString(key) else ""
    }
    private fun ReadableMap.getIntFromReadableMap(key: String): Int {
        return if(this.hasKey(key)) this.getInt(key) else 0
    }
    private fun ReadableMap.getBoolFromReadableMap(key: String): Boolean {
        return if(this.hasKey(key)) this.getBoolean(key) else false
    }



    /**
     * Depends on isLive, viewerId and contentCiamId set during construction. The map is not
     * cleared, so keys from setAdsPosition and setAdsUrl survive a later call, while the keys
     * written here are overwritten for each new ad.
     */
    fun buildAdsAnalyticsData(ad: Ad) {
        adsContentInfo["Conviva.assetName"] = "[" + ad.adId.toString() + "] " + ad.title
        adsContentInfo["Conviva.isLive"] = isLive
        adsContentInfo["Conviva.viewerId"] = viewerId
        adsContentInfo["Conviva.duration"] = ad.duration
        adsContentInfo["Conviva.defaultResource"] = "NA"

        // Ad metadata specific for app analytics
        adsContentInfo["c3.ad.technology"] = "Client Side"
        adsContentInfo["c3.ad.id"] = ad.adId
        adsContentInfo["c3.ad.system"] = ad.adSystem
        adsContentInfo["c3.ad.isSlate"] = false
        adsContentInfo["c3.ad.mediaFileApiFramework"] = "NA"
        adsContentInfo["c3.ad.adStitcher"] = "NA"
        adsContentInfo["c3.ad.firstAdSystem"] = "NA"
        adsContentInfo["c3.ad.firstAdId"] = "NA"
        adsContentInfo["c3.ad.firstCreativeId"] = "NA"
        adsContentInfo["c3.ad.creativeId"] = "NA"

        //adding ads ciamId
        adsContentInfo["adCiamId"] = contentCiamId


    }

    /**
     * The returned object is adsContentInfo itself, so later writes show through to holders of it.
     */
    fun getAdsContentMetadata(): Map<String, Any> {
        return adsContentInfo
    }

    fun getVideoContentMetadata(): Map<String, Any> {
        return videoContentInfo
    }

    fun setAdsPosition(adType: String) {
        adsContentInfo["c3.ad.position"] = adType
    }

    fun setAdsUrl(adTagUri: String) {
        adsContentInfo["Conviva.streamUrl"] = adTagUri
    }

    /**
     * Conviva.duration is absent from the video map until this is called; a null duration is
     * stored as 0.
     */
    fun setVideoDuration(duration: Any?) {
        videoContentInfo["Conviva.duration"] = duration ?: 0
    }

    /**
     * Updates both the field and the map entry, since the map copy was taken at construction and
     * would otherwise stay stale.
     */
    fun updateEncodedFrameRate(encodedFrameRate: Int) {
        this.encodedFrameRate = encodedFrameRate
        videoContentInfo["Conviva.encodedFrameRate"] = encodedFrameRate
    }
}
