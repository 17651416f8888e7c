/*
 * Body of the POST that saves continue-watch progress. It names the content and its type, the
 * series id, the profile and session, and carries the resume point and watch status.
 */
package com.teldetor.sdk.bean.request;

public class ContinueWatchRequest {
    private String contentId;
    private String contentType;
    private String multiProfileId;
    /**
     * A String, so callers format the position themselves before sending, and nothing here
     * converts a number.
     */
    private String resumeTime;
    private String sessionToken;
    /**
     * Any string is accepted; nothing in this class checks its value.
     */
    private String watchStatus;
    private String tvseriesId;
    /**
     * Here sessionToken and channelPartnerID travel in the body, while the GET calls send the same
     * values as query parameters.
     */
    private String channelPartnerID;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getMultiProfileId() {
        return multiProfileId;
    }

    public void setMultiProfileId(String multiProfileId) {
        this.multiProfileId = multiProfileId;
    }

    public String getResumeTime() {
        return resumeTime;
    }

    public void setResumeTime(String resumeTime) {
        this.resumeTime = resumeTime;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getWatchStatus() {
        return watchStatus;
    }

    public void setWatchStatus(String watchStatus) {
        this.watchStatus = watchStatus;
    }

    public String getTvseriesId() {
        return tvseriesId;
    }

    public void setTvseriesId(String tvseriesId) {
        this.tvseriesId = tvseriesId;
    }

    public String getChannelPartnerID() {
        return channelPartnerID;
    }

    public void setChannelPartnerID(String channelPartnerID) {
        this.channelPartnerID = channelPartnerID;
    }
}
