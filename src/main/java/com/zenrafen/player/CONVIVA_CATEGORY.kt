/*
 * Analytics category labels, one string for each content grouping.
 */
package com.zenrafen.player

object CONVIVA_CATEGORY {
    const val MOVIES = "Movies"
    const val EPISODIC = "Episodic"
    const val TRAILER = "Trailer"
    const val LIVE_LINEAR = "Live-Linear"

}
