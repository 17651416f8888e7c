package com.zenrafen.player

import android.content.Context
import android.net.Uri
import android.text.TextUtils

import com.google.android.exoplayer2.drm.v
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.h
import com.google.android.exoplayer2.source.e0
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.l
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.upstream.m
import com.google.android.exoplayer2.upstream.q
import com.google.android.exoplayer2.util.m0
import com.zenrafen.MainApplication

object ExoPlayerUtils {

    /**
     * context must not be null and its application must be a MainApplication, or the cast throws.
     * The listener is passed on only when withListener is true.
     */
    fun buildDataSourceFactory(withListener: Boolean, context: Context?, listener: q?): m.a {
        return (context?.applicationContext as MainApplication)
            .buildDataSourceFactory(if (withListener) listener else null);
    }

    fun buildMediaSource(
        uri: Uri?,
        fileExtension: String?,
        context: Context?,
        mediaDataSourceFactory: m.a?,
        drmSessionManager: v?
    ): e0 {
        // A null factory or URI throws before any type lookup.
        if (mediaDataSourceFactory == null) {
            throw IllegalStateException("Unsupported type: ");
        }
        if (uri == null) {
            throw IllegalStateException("Unsupported type: ");
        }
        // With no extension the type comes from the URI. Otherwise it comes from the extension
        // with a leading dot, e.g. "mpd" becomes ".mpd".
        val type: Int =
            if (TextUtils.isEmpty(fileExtension)) m0
                .l0(uri) else m0.n0(".${fileExtension}");
        val mediaSource: l = when (type) {
            // drmSessionManager is applied only in this DASH branch. The DASH and SmoothStreaming
            // branches also get a second factory built without a listener.
            0 -> DashMediaSource.Factory(
                h.a(mediaDataSourceFactory),
                buildDataSourceFactory(false, context, null)
            )
                .e(drmSessionManager)
                .f(uri);

            1 -> SsMediaSource.Factory(
                com.google.android.exoplayer2.source.smoothstreaming.b_2.a(
                    mediaDataSourceFactory
                ),
                buildDataSourceFactory(false, context, null)
            )
                .f(uri);

            2 -> HlsMediaSource.Factory(
                mediaDataSourceFactory
            )
                .f(uri);

            3 -> com.google.android.exoplayer2.source.v
                .d_2(mediaDataSourceFactory)
                .f(uri);

            else ->
                throw IllegalStateException("Unsupported type: " + type)
        }
        return mediaSource;
    }
}
