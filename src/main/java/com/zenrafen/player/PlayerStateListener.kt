/*
 * Callbacks a player sends back to its host. The track and quality arrays are React Native
 * WritableArrays. HBOPlayer emits loading when it starts, start or pause on the ready state, and
 * position and buffer once per second.
 */
package com.zenrafen.player

import android.view.View

import com.facebook.react.bridge.WritableArray

interface PlayerStateListener {
    fun onLoading()
    fun onPlaybackStart()
    fun onPlaybackStop()
    fun onPlaybackPause()
    fun onPlaybackPositionUpdate(position: Long)
    fun onPlaybackComplete()
    fun onPlaybackError(errorCode: Int, mediaId: String?, retry: Boolean)
    fun requestPlayerViewRerender(aspectRatio: Double)
    /**
     * HBOPlayer always passes 0 for bufferedDuration.
     */
    fun onBufferUpdate(bufferedDuration: Long, bufferedPosition: Long)
    fun onDurationUpdate(totalDuration: Long)
    fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean)
    fun onStopLoading()
    fun updateAudioLanguage(writableArray: WritableArray?)
    fun updateSubtitleLanguage(writableArray: WritableArray?)
    /**
     * Unlike the audio and subtitle methods, this one takes a non-null array, and HBOPlayer always
     * calls it during track setup.
     */
    fun updateAvailableQuality(writableArray: WritableArray)
    fun onAdLoaded(adsView: View?)
    fun onAdPlaybackComplete(adsView: View?)
    fun onManualPlaybackPositionChangeComplete()
}
