/*
 * Web chrome client that can show a caller-supplied view while a WebView video loads. It hides
 * that view once MediaPlayer reports the media is prepared.
 */
package com.zenrafen.player.iflix

import android.media.MediaPlayer
import android.view.View
import android.webkit.WebChromeClient

open class VideoEnabledWebChromeClient : WebChromeClient,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener {
    private var loadingView: View? = null

    constructor() {
        loadingView = null
    }

    constructor(loadingView: View?) {
        this.loadingView = loadingView
    }

    /**
     * Makes the supplied view visible and hands it to the WebView. Without one, it defers to the
     * default loading view.
     */
    override fun getVideoLoadingProgressView(): View? {
        return if (loadingView != null) {
            loadingView!!.visibility = View.VISIBLE
            loadingView
        } else {
            super.getVideoLoadingProgressView()
        }
    }

    override fun onPrepared(mediaPlayer: MediaPlayer) {
        if (loadingView != null) {
            loadingView!!.visibility = View.GONE
        }
    }

    override fun onCompletion(mediaPlayer: MediaPlayer) {}

    /**
     * Returning false marks the error as unhandled, so MediaPlayer goes on to call the completion
     * listener.
     */
    override fun onError(mediaPlayer: MediaPlayer, i: Int, i1: Int): Boolean {
        return false
    }
}
