/*
 * Analytics map keys (the KEY_ constants) and fixed string values that are reported as they are,
 * with NA standing in for values that are not available.
 */
package com.zenrafen.player

object AnalyticsConstants {

    const val KEY_GENRE_NAMES = "genreNames"
    const val ADS_TECHNOLOGY = "Client Side"
    const val PLAYER_NAME = "MAXstream - Android"
    const val CMS_NAME = "Kaltura"
    const val NA = "NA"
    const val KEY_EPISODE_SERIES_TITLE = "seriesTitle"
    const val KEY_EPISODE_NUMBER = "episodeNum"
    const val KEY_SERIES_NUMBER = "seriesNo"
    const val KEY_CIAM_ID = "ciamId"
    const val KEY_CONTENT_MAP = "content"
}
