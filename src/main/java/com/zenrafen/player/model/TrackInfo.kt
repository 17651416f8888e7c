/*
 * Describes one selectable track for a choice list. There are three constructors: video tracks by
 * resolution and bitrate, audio or text tracks by language, and a no-argument one that stands for
 * subtitles off. groupIndex and trackIndex locate the track within trackGroups.
 */
package com.zenrafen.player.model

import com.google.android.exoplayer2.source.TrackGroupArray
import java.util.Locale

class TrackInfo {
    var trackGroups: TrackGroupArray? = null
        private set
    var resolution = 0
        private set
    var shownText: String? = null
        private set
    var groupIndex = 0
        private set
    var trackIndex = 0
        private set
    var bitrate = 0
        private set
    var isSubtitleOff = false
        private set
    var language: String? = null
        private set

    constructor(trackGroups: TrackGroupArray?, resolution: Int, groupIndex: Int, trackIndex: Int, bitrate: Int) {
        this.trackGroups = trackGroups
        this.resolution = resolution
        // Label built from the height; for example, resolution 720 shows "720p".
        shownText = resolution.toString() + "p"
        this.groupIndex = groupIndex
        this.trackIndex = trackIndex
        this.bitrate = bitrate
    }

    constructor(trackGroups: TrackGroupArray?, language: String?, groupIndex: Int, trackIndex: Int) {
        this.trackGroups = trackGroups
        this.language = language
        this.groupIndex = groupIndex
        this.trackIndex = trackIndex
        // A null language leaves shownText null rather than empty.
        shownText = language?.uppercase(Locale.getDefault())
    }

    /**
     * Every other field keeps its null or zero default; only isSubtitleOff is set.
     */
    constructor() {
        isSubtitleOff = true
    }
}
