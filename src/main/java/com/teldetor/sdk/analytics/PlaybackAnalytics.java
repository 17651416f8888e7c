/*
 * Connects an ExoPlayer instance to a tracker that records the chosen video resolution, audio
 * language and subtitle language. A singleton created on first use holds one listener.
 * startTracking moves that listener from any previous player to the new one and starts the
 * tracker, and stopTracking detaches it and releases the tracker. On each track change the
 * listener resets a subtitle flag, checks every selection, and tells the tracker there is no
 * subtitle when no text track with a language was chosen.
 */
package com.teldetor.sdk.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.MimeTypes;
import com.teldetor.sdk.bean.PlayBackBean;

/**
 * 数据采集入口类
 */
public class PlaybackAnalytics {

    /**
     * Created on first use by getInstance, which checks for null both before and inside the class
     * lock.
     */
    private static PlaybackAnalytics instance;
    private TrackListener listener = new TrackListener();
    private SimpleExoPlayer player;
    private com.teldetor.sdk.analytics2.MuxPlaybackTracker analyzeRepository = new com.teldetor.sdk.analytics2.MuxPlaybackTracker();
    /**
     * Set by logTrackSelection for text tracks and reset at the start of each onTracksChanged.
     */
    private boolean subtitleSelected = false;

    private PlaybackAnalytics() {
    }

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
    public void startTracking(Context context, PlayBackBean playBackBean, String port, SimpleExoPlayer player) {
        // Detaching from the previous player first keeps it from reporting into the same tracker
        // after a switch.
        if (this.player != null) {
            this.player.removeAnalyticsListener(listener);
        }
        this.player = player;
        player.addAnalyticsListener(listener);
        analyzeRepository.startTracking(context, playBackBean, player);
    }

    /**
     * 结束追踪
     */
    public void stopTracking(Context context) {
        // Only the listener is detached here. The tracker is released whether or not a player was
        // ever attached.
        if (player != null) {
            player.removeAnalyticsListener(listener);
        }
        analyzeRepository.release();
    }


    class TrackListener implements AnalyticsListener {
        private void logTrackSelection(ExoTrackSelection trackSelection) {
            // The sample MIME type of the selected format decides which kind of track this is.
            Format format = trackSelection.getSelectedFormat();
            // track type: 1 audio, 2 video, 3 text
            switch (MimeTypes.getTrackType(format.sampleMimeType)) {
                case 2:
                    int height = format.height;
                    // Any selection reason other than 2 is reported as automatic.
                    boolean isVideoAuto = trackSelection.getSelectionReason() != 2;
                    Log.d("AnalyzeRepository", "VideoSelection: " + height + "p, isVideoAuto:" + isVideoAuto);
                    // The height is sent as a label, so 720 becomes "720p".
                    analyzeRepository.setResolution(height + "p", isVideoAuto);
                    break;

                case 1:
                    String language = format.language;
                    Log.d("AnalyzeRepository", "AudioSelection : " + language + ", selectionFlags = " + format.selectionFlags);
                    analyzeRepository.setAudioTrack(language);
                    break;

                case 3:
                    String text = format.language;
                    Log.d("AnalyzeRepository", "SubtitleSelection : " + text + ", selectionFlags = " + format.selectionFlags);
                    // A text track with an empty or null language does not count as a selected
                    // subtitle.
                    subtitleSelected = !TextUtils.isEmpty(text);
                    analyzeRepository.setSubtitleTrack(text);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTracksChanged(AnalyticsListener.EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Reset before the loop so a subtitle from an earlier selection does not survive a
            // change that drops it.
            subtitleSelected = false;

            for (int i = 0; i < trackSelections.length; i++) {
                ExoTrackSelection trackSelection = (ExoTrackSelection) trackSelections.get(i);
                // A null entry means that renderer has no selection, so it is skipped.
                if (trackSelection != null) {
                    logTrackSelection(trackSelection);
                }
            }

            // The tracker receives null when no text selection carried a language.
            if (!subtitleSelected) {
                analyzeRepository.setSubtitleTrack(null);
            }
        }
    }
}
