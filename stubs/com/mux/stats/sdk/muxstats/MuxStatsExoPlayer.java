/*
 * Stand-in for the Mux ExoPlayer SDK (not served by any registry; an analytics service whose
 * collector this host cannot reach): one Mux view of a player. It watches the player and writes each
 * view event, with the view's data, to the log under the tag "MuxStats" instead of sending it.
 */
package com.mux.stats.sdk.muxstats;

import android.content.Context;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.mux.stats.sdk.core.model.CustomerData;

public class MuxStatsExoPlayer {
    private final String envKey;
    private final SimpleExoPlayer player;
    private CustomerData customerData;
    private MuxSDKViewPresentation presentation;
    private final Player.EventListener listener = new Player.EventListener() {
        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            report(isPlaying ? "playing" : "pause");
        }

        @Override
        public void onPlaybackStateChanged(int state) {
            if (state == Player.STATE_BUFFERING) {
                report("rebuffer");
            } else if (state == Player.STATE_ENDED) {
                report("ended");
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                report("seeked");
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            report("error " + error.getMessage());
        }
    };

    public MuxStatsExoPlayer(Context context, String envKey, SimpleExoPlayer player, CustomerData customerData) {
        this.envKey = envKey;
        this.player = player;
        this.customerData = customerData;
        player.addListener(listener);
        report("viewstart");
    }

    public void presentationChange(MuxSDKViewPresentation presentation) {
        this.presentation = presentation;
    }

    public CustomerData getCustomerData() {
        return customerData;
    }

    public void updateCustomerData(CustomerData customerData) {
        this.customerData = customerData;
        report("dataupdate");
    }

    public void release() {
        player.removeListener(listener);
        report("viewend");
    }

    private void report(String event) {
        Log.i("MuxStats", event + " env=" + envKey + " " + presentation + " " + customerData);
    }
}
