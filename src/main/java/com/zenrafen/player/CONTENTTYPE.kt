/*
 * String labels for the kinds of playable content the player handles.
 */
package com.zenrafen.player

object CONTENTTYPE {
    const val MOVIE = "Movie"
    const val EPISODE = "Episode"
    const val TRAILER = "Trailer"
    const val LIVE = "Live"
    const val CHANNEL = "Channel"
}
