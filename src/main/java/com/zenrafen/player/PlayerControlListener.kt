/*
 * Commands a host sends to a player view: the lifecycle runs through startPlayer, playback and
 * seek controls, track choice and stopPlayer. HBOPlayer implements each method, and some have
 * empty bodies there.
 */
package com.zenrafen.player

import com.google.android.exoplayer2.Player
import com.zenrafen.player.model.UriSample

interface PlayerControlListener {
    fun startPlayer(uriSample: UriSample?, showSubtitle: Boolean, isVod: Boolean?, isCatchUp: Boolean?)
    fun stopPlayer()
    fun pausePlayer()
    fun stopLoading()
    fun startPlayback()
    fun pausePlayback()
    fun updatePlaybackPosition(position: Long)
    fun seekTo(seconds: Int)
    /**
     * HBOPlayer names these parameters in the opposite order and looks up the subtitle bean by the
     * second one.
     */
    fun updateSubtitleTrack(language: String?, code: String)
    fun updateAudioTrack(language: String)
    fun toggleMute()
    fun getIsMuted(): Boolean
    fun showControls()
    fun hideControls()
    fun hideSystemNavigationBar()
    fun getPlayerInstance(): Player?
    fun updateCatchUpPlaybackUrl(sample: UriSample?)
    fun startMidrollVideoAd()
    fun startPostrollAd()
    fun onAdLoadedError()
    fun onForwardRewindPressed(forward: Boolean)
    fun updateTrack(index: Int)
}
