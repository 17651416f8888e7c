/*
 * Stand-in for ExoPlayer's media-session extension (served only for ExoPlayer 2.19.1, which does not
 * match the 2.14.2 in use): joins a MediaSessionCompat to a player's play, pause, seek and stop, and
 * keeps the session's playback state in step with the player.
 */
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Player;

public final class MediaSessionConnector {

    /**
     * A fixed set of five actions, where ExoPlayer's connector builds its set from the player and
     * adds more, such as repeat and shuffle modes.
     */
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SEEK_TO
            | PlaybackStateCompat.ACTION_STOP;

    private final MediaSessionCompat mediaSession;
    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onEvents(Player player, Player.Events events) {
            updatePlaybackState();
        }
    };
    @Nullable
    private Player player;

    public MediaSessionConnector(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                if (player != null) player.play();
            }

            @Override
            public void onPause() {
                if (player != null) player.pause();
            }

            @Override
            public void onSeekTo(long position) {
                if (player != null) player.seekTo(position);
            }

            @Override
            public void onStop() {
                if (player != null) player.stop();
            }
        });
    }

    public void setPlayer(@Nullable Player player) {
        if (this.player != null) {
            this.player.removeListener(playerListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(playerListener);
        }
        updatePlaybackState();
    }

    private void updatePlaybackState() {
        int state = PlaybackStateCompat.STATE_NONE;
        long position = 0;
        float speed = 0f;
        if (player != null) {
            position = player.getCurrentPosition();
            switch (player.getPlaybackState()) {
                // Buffering maps to STATE_BUFFERING even when play is not requested, where
                // ExoPlayer's connector reports STATE_PAUSED unless playWhenReady is set.
                case Player.STATE_BUFFERING:
                    state = PlaybackStateCompat.STATE_BUFFERING;
                    break;
                case Player.STATE_READY:
                    state = player.getPlayWhenReady() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
                    speed = player.getPlayWhenReady() ? player.getPlaybackParameters().speed : 0f;
                    break;
                case Player.STATE_ENDED:
                    state = PlaybackStateCompat.STATE_STOPPED;
                    break;
                default:
                    break;
            }
        }
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setState(state, position, speed)
                .build());
    }
}
