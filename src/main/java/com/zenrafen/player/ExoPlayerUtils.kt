/*
 * Builds ExoPlayer data-source factories and picks the media source for a stream URI.
 * buildMediaSource infers the stream type from the file extension when one is given, otherwise
 * from the URI. It then sends DASH, SmoothStreaming, HLS or progressive content to the matching
 * factory, and only DASH gets the DRM session manager. DASH and SmoothStreaming load their
 * manifests through a second factory from buildDataSourceFactory, built without a bandwidth
 * listener.
 */
package com.zenrafen.player

import android.content.Context
import android.net.Uri
import android.text.TextUtils

import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.BaseMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.util.Util
import com.zenrafen.MainApplication

object ExoPlayerUtils {

    /**
     * Delegates to MainApplication, so context must be non-null and its application context must
     * be a MainApplication or the cast throws; the listener is passed only when withListener is
     * true.
     */
    fun buildDataSourceFactory(withListener: Boolean, context: Context?, listener: DefaultBandwidthMeter?): DataSource.Factory {
        return (context?.applicationContext as MainApplication)
            .buildDataSourceFactory(if (withListener) listener else null);
    }

    fun buildMediaSource(
        uri: Uri?,
        fileExtension: String?,
        context: Context?,
        mediaDataSourceFactory: DataSource.Factory?,
        drmSessionManager: DrmSessionManager?
    ): MediaSource {
        // Both the factory and the URI are required; either one being null throws
        // IllegalStateException before any type inference.
        if (mediaDataSourceFactory == null) {
            throw IllegalStateException("Unsupported type: ");
        }
        if (uri == null) {
            throw IllegalStateException("Unsupported type: ");
        }
        // An explicit extension wins: "m3u8" becomes ".m3u8" and is matched like a file name, so a
        // URI without a telling suffix can still be typed.
        val type: Int =
            if (TextUtils.isEmpty(fileExtension)) Util
                .inferContentType(uri) else Util.inferContentType(".${fileExtension}");
        // Type values outside 0 to 3 throw IllegalStateException with the type in the message.
        val mediaSource: BaseMediaSource = when (type) {
            // Segments are fetched through mediaDataSourceFactory, while the manifest uses a fresh
            // factory without the bandwidth listener.
            0 -> DashMediaSource.Factory(
                DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                buildDataSourceFactory(false, context, null)
            )
                .setDrmSessionManager(drmSessionManager)
                .createMediaSource(uri);

            1 -> SsMediaSource.Factory(
                com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource.Factory(
                    mediaDataSourceFactory
                ),
                buildDataSourceFactory(false, context, null)
            )
                .createMediaSource(uri);

            2 -> HlsMediaSource.Factory(
                mediaDataSourceFactory
            )
                .createMediaSource(uri);

            3 -> com.google.android.exoplayer2.source.ProgressiveMediaSource
                .Factory(mediaDataSourceFactory)
                .createMediaSource(uri);

            else ->
                throw IllegalStateException("Unsupported type: " + type)
        }
        return mediaSource;
    }
}
