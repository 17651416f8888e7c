/*
 * Plays content by asset id. playContent asks HboApiDelegate for a playback URL, using the session
 * token, channel partner id and profile id held statically in HboSdk, builds a PlayBackBean,
 * starts the player with preparePlay and then reports to the callback. The bean kept in
 * mPlayBackBean is what release reports as the continue-watch position before it frees the player.
 * Player events from the base class go to the optional HboPlayViewCallback, so set the callback
 * before playContent to receive onStartPlay or onAPIError.
 */
package com.teldetor.sdk.player;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.teldetor.sdk.HboSdk;
import com.teldetor.sdk.api.HboApiDelegate;
import com.teldetor.sdk.bean.NormalResponse;
import com.teldetor.sdk.bean.PlayBackBean;
import com.teldetor.sdk.bean.TrackBean;
import com.teldetor.sdk.bean.response.PlaybackUrlBean;
import com.teldetor.sdk.listener.OnRespListener;

import java.util.List;

/**
 * Plays HBO content by its id: asks the backend for the playback URL with the signed-in session,
 * plays it, and on release saves the position reached as continue-watch.
 */
public class HboPlayerView extends BaseHboPlayerView {

    /**
     * One delegate per view serves both the playback URL lookup and the continue-watch report.
     */
    private final HboApiDelegate mHboApiDelegate = new HboApiDelegate.Builder().build();
    private HboPlayViewCallback mHboPlayViewCallback;
    /**
     * Set only when a URL lookup succeeds. While it is non-null, release has content to report.
     */
    private PlayBackBean mPlayBackBean;

    /**
     * Implementers must handle API errors, playback start and the back button. Player errors and
     * state changes default to no-ops.
     */
    public static abstract class HboPlayViewCallback {
        public abstract void onAPIError(Throwable error);

        public void onPlayerError(ExoPlaybackException error) {
        }

        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        public abstract void onStartPlay(PlayBackBean playBackBean);

        public abstract void onBackBtnClick();
    }

    public HboPlayerView(Context context) {
        super(context);
    }

    public void setHboPlayViewCallback(HboPlayViewCallback callback) {
        mHboPlayViewCallback = callback;
    }

    public void playContent(String assetId) {
        mHboApiDelegate.getPlaybackUrl(HboSdk.mSessionToken, HboSdk.mChannelPartnerID, HboSdk.mMultiProfileId, assetId,
                new OnRespListener<PlaybackUrlBean>() {
                    @Override
                    public void onSuccess(PlaybackUrlBean playbackUrlBean) {
                        PlayBackBean playBackBean = new PlayBackBean();
                        playBackBean.setContentId(assetId);
                        playBackBean.setUrl(playbackUrlBean.getUrl());
                        playBackBean.setLicenseLink(playbackUrlBean.getLicenseLink());
                        playBackBean.setOnline(true);
                        // Stored before playback starts so that release can send this content's id
                        // and position.
                        mPlayBackBean = playBackBean;
                        preparePlay(true, playBackBean);
                        if (mHboPlayViewCallback != null) {
                            mHboPlayViewCallback.onStartPlay(playBackBean);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (mHboPlayViewCallback != null) {
                            mHboPlayViewCallback.onAPIError(throwable);
                        }
                    }
                });
    }

    /**
     * Saves the position as continue-watch, "complete" within the last 30 seconds as for offline
     * playback, then releases the player.
     */
    public void release() {
        Player player = getPlayer();
        if (mPlayBackBean != null && player != null) {
            long position = player.getCurrentPosition();
            // Example with a duration of 3,600,000 ms: position 3,575,000 leaves 25,000 ms, which
            // is within 30,000, so the status is "complete". Position 3,500,000 leaves 100,000 ms,
            // so the status is "incomplete".
            String status = player.getDuration() - position <= 30 * 1000 ? "complete" : "incomplete";
            // The report is sent without waiting. Both the success and the failure results are
            // dropped, and the player is released straight after.
            mHboApiDelegate.addContinueWatch(HboSdk.mSessionToken, HboSdk.mChannelPartnerID, HboSdk.mMultiProfileId,
                    mPlayBackBean.getContentId(), mPlayBackBean.getType(), mPlayBackBean.getSeriesId(), position, status,
                    new OnRespListener<NormalResponse>() {
                        @Override
                        public void onSuccess(NormalResponse normalResponse) {
                        }

                        @Override
                        public void onError(Throwable throwable) {
                        }
                    });
        }
        // Cleared before the player is released, so calling release a second time sends no second
        // report.
        mPlayBackBean = null;
        releasePlayer();
    }

    @Override
    void onTracks(TrackSelector mTrackSelector, List<TrackBean> list_v, List<TrackBean> list_a, List<TrackBean> list_s) {
    }

    @Override
    void onPlayerError(ExoPlaybackException error) {
        if (mHboPlayViewCallback != null) {
            mHboPlayViewCallback.onPlayerError(error);
        }
    }

    @Override
    void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (mHboPlayViewCallback != null) {
            mHboPlayViewCallback.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    void onBackBtnClick() {
        if (mHboPlayViewCallback != null) {
            mHboPlayViewCallback.onBackBtnClick();
        }
    }
}
