package com.mux.stats.sdk.core.events.data;

import com.mux.stats.sdk.core.events.BaseEvent;
import com.mux.stats.sdk.core.model.CustomerData;
import com.mux.stats.sdk.core.model.ErrorData;
import com.mux.stats.sdk.core.model.PlaybackData;
import com.mux.stats.sdk.core.model.PlayerData;
import com.mux.stats.sdk.core.model.SessionData;
import com.mux.stats.sdk.core.model.VideoData;
import com.mux.stats.sdk.core.model.ViewInfo;

/**
 * Carries model data, not a playback moment. Every field is null until its setter runs, and no
 * getter checks for null.
 */
public class DataEvent extends BaseEvent {

    /**
     * Setters store the given reference as is, accept null, and overwrite any earlier value.
     */
    private PlaybackData playbackData;
    private SessionData sessionData;
    private ErrorData errorData;
    private CustomerData customerData;
    private VideoData videoData;
    private PlayerData playerData;

    private ViewInfo viewInfo;
    
    /**
     * Type string differs from every playback event's type string.
     */
    @Override
    public String getType() {
        return "dataevent";
    }
    
    /**
     * Always true here. Playback events answer isPlaybackEvent instead and hold EventData, which
     * this class lacks.
     */
    @Override
    public boolean isDataEvent() {
        return true;
    }

    /**
     * @return the playbackData
     */
    public PlaybackData getPlaybackData() {
        return playbackData;
    }

    /**
     * @return the sessionData
     */
    public SessionData getSessionData() {
        return sessionData;
    }

    /**
     * @return the errorData
     */
    public ErrorData getErrorData() {
        return errorData;
    }

    /**
     * @return the customerData
     */
    public CustomerData getCustomerData() {
        return customerData;
    }

    /**
     * @return the videoData
     */
    public VideoData getVideoData() {
        return videoData;
    }

    /**
     * @return the playerData
     */
    public PlayerData getPlayerData() {
        return playerData;
    }

    /**
     * @return the viewInfo
     */
    public ViewInfo getViewInfo() {
        return viewInfo;
    }

    /**
     * @param playbackData the playbackData to set
     */
    public void setPlaybackData(PlaybackData playbackData) {
        this.playbackData = playbackData;
    }

    /**
     * @param sessionData the sessionData to set
     */
    public void setSessionData(SessionData sessionData) {
        this.sessionData = sessionData;
    }

    /**
     * @param errorData the errorData to set
     */
    public void setErrorData(ErrorData errorData) {
        this.errorData = errorData;
    }

    /**
     * @param customerData the customerData to set
     */
    public void setCustomerData(CustomerData customerData) {
        this.customerData = customerData;
    }

    /**
     * @param videoData the videoData to set
     */
    public void setVideoData(VideoData videoData) {
        this.videoData = videoData;
    }

    /**
     * @param playerData the playerData to set
     */
    public void setPlayerData(PlayerData playerData) {
        this.playerData = playerData;
    }

    /**
     * @param viewInfo the viewInfo to set
     */
    public void setViewInfo(ViewInfo viewInfo) {
        this.viewInfo = viewInfo;
    }
}
