package com.teldetor.sdk.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.p1;
import com.google.android.exoplayer2.r0;
import com.google.android.exoplayer2.source.x0;
import com.google.android.exoplayer2.u1.c_2;
import com.google.android.exoplayer2.util.u;
import com.google.android.exoplayer2.z1.j;
import com.google.android.exoplayer2.z1.k;
import com.teldetor.sdk.bean.PlayBackBean;

/**
 * 数据采集入口类
 */
public class PlaybackAnalytics {

    /**
     * Shared by every caller of getInstance and created only on the first call.
     */
    private static PlaybackAnalytics instance;
    private TrackListener listener = new TrackListener();
    private p1 player;
    private com.teldetor.sdk.analytics2.MuxPlaybackTracker analyzeRepository = new com.teldetor.sdk.analytics2.MuxPlaybackTracker();
    private boolean subtitleSelected = false;

    private PlaybackAnalytics() {
    }

    /**
     * The lock on the class makes concurrent first calls build a single instance, and later calls
     * skip the lock.
     */
    public static PlaybackAnalytics getInstance() {
        if (instance == null) {
            synchronized (PlaybackAnalytics.class) {
                if (instance == null) {
                    instance = new PlaybackAnalytics();
                }
            }
        }

        return instance;
    }

    public void release() {
    }

    /**
     * 开始追踪数据
     */
    public void startTracking(Context context, PlayBackBean playBackBean, String port, p1 player) {
        // Only one player reference is held. The previous player is passed the shared listener
        // through a1 before the reference is replaced.
        if (this.player != null) {
            this.player.a1(listener);
        }
        this.player = player;
        player.K0(listener);
        analyzeRepository.startTracking(context, playBackBean, player);
    }

    /**
     * 结束追踪
     */
    public void stopTracking(Context context) {
        // The player reference is kept after stopping, so a later startTracking calls a1 on it
        // again before switching.
        if (player != null) {
            player.a1(listener);
        }
        analyzeRepository.release();
    }


    class TrackListener implements c_2 {
        private void logTrackSelection(j trackSelection) {
            r0 format = trackSelection.o();
            // track type: 1 audio, 2 video, 3 text
            switch (u.l(format.m)) {
                case 2:
                    int height = format.s;
                    // Any value of p() other than 2 is reported as automatic video quality.
                    boolean isVideoAuto = trackSelection.p() != 2;
                    Log.d("AnalyzeRepository", "VideoSelection: " + height + "p, isVideoAuto:" + isVideoAuto);
                    analyzeRepository.setResolution(height + "p", isVideoAuto);
                    break;

                case 1:
                    String language = format.d;
                    Log.d("AnalyzeRepository", "AudioSelection : " + language + ", selectionFlags = " + format.e);
                    analyzeRepository.setAudioTrack(language);
                    break;

                case 3:
                    String text = format.d;
                    Log.d("AnalyzeRepository", "SubtitleSelection : " + text + ", selectionFlags = " + format.e);
                    // A text track with an empty language clears the flag, even if an earlier text
                    // selection in the same change set it.
                    subtitleSelected = !TextUtils.isEmpty(text);
                    analyzeRepository.setSubtitleTrack(text);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTracksChanged(c_2.a eventTime, x0 trackGroups, k trackSelections) {
            // Reset on every change so a subtitle from the previous selection is not carried over.
            // Only a text track with a language sets it again.
            subtitleSelected = false;

            for (int i = 0; i < trackSelections.a; i++) {
                j trackSelection = trackSelections.a(i);
                // Null entries are skipped.
                if (trackSelection != null) {
                    logTrackSelection(trackSelection);
                }
            }

            // If no text track carried a language, the tracker is told there is no subtitle.
            if (!subtitleSelected) {
                analyzeRepository.setSubtitleTrack(null);
            }
        }
    }
}
