package com.zenrafen.player.model

/**
 * A playable item: its name, whether it may be played, and its DRM settings.
 */
open class Sample(val name: String, val isEnabled: Boolean, val drmInfo: DrmInfo)
