/*
 * Stand-in for the Mux data SDK (not served by any registry; an analytics service): what the app
 * tells Mux about the video played.
 */
package com.mux.stats.sdk.core.model;

public class CustomerVideoData {
    private String videoTitle;
    private String videoId;
    private String videoStreamType;
    private String videoLanguageCode;
    private String videoContentType;
    private String videoSeries;
    private String videoSourceUrl;
    private boolean videoIsLive;
    private String videoCdn;

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    /**
     * Only the video id can be read back in this stub; the Mux SDK's class also has getters for
     * the other video fields.
     */
    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoStreamType(String videoStreamType) {
        this.videoStreamType = videoStreamType;
    }

    public void setVideoLanguageCode(String videoLanguageCode) {
        this.videoLanguageCode = videoLanguageCode;
    }

    public void setVideoContentType(String videoContentType) {
        this.videoContentType = videoContentType;
    }

    public void setVideoSeries(String videoSeries) {
        this.videoSeries = videoSeries;
    }

    public void setVideoSourceUrl(String videoSourceUrl) {
        this.videoSourceUrl = videoSourceUrl;
    }

    public void setVideoIsLive(boolean videoIsLive) {
        this.videoIsLive = videoIsLive;
    }

    public void setVideoCdn(String videoCdn) {
        this.videoCdn = videoCdn;
    }
}
