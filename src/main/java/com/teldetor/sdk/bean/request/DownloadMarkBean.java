/*
 * Request body that marks a download of one content item for one profile and device. It carries
 * the session token and channel partner ID that identify the caller, a territory, a download
 * status string and play details. Every field starts null and is set one at a time through its
 * setter; the class checks nothing itself.
 */
package com.teldetor.sdk.bean.request;

public class DownloadMarkBean {
    private String contentId;
    private String contentType;
    private String tvseriesId;
    private String multiProfileId;
    /**
     * Typed as the nested request subclass, so a plain response DeviceDetailsBean must be copied
     * into one before it can be set here.
     */
    private DeviceDetailsBean deviceDetails;
    private String sessionToken;
    private String channelPartnerID;
    private String territory;
    private String downloadStatus;
    /**
     * Boxed Long, so null stands for a time that was never set, distinct from 0.
     */
    private Long playDataTime;
    /**
     * Boxed Boolean, so null, true and false are three separate states; unboxing a null into a
     * boolean throws NullPointerException.
     */
    private Boolean playNow;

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

    public String getTvseriesId() {
        return tvseriesId;
    }

    public void setTvseriesId(String tvseriesId) {
        this.tvseriesId = tvseriesId;
    }

    public String getMultiProfileId() {
        return multiProfileId;
    }

    public void setMultiProfileId(String multiProfileId) {
        this.multiProfileId = multiProfileId;
    }

    public DeviceDetailsBean getDeviceDetails() {
        return deviceDetails;
    }

    public void setDeviceDetails(DeviceDetailsBean deviceDetails) {
        this.deviceDetails = deviceDetails;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getChannelPartnerID() {
        return channelPartnerID;
    }

    public void setChannelPartnerID(String channelPartnerID) {
        this.channelPartnerID = channelPartnerID;
    }

    public String getTerritory() {
        return territory;
    }

    public void setTerritory(String territory) {
        this.territory = territory;
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public Long getPlayDataTime() {
        return playDataTime;
    }

    public void setPlayDataTime(Long playDataTime) {
        this.playDataTime = playDataTime;
    }

    public Boolean getPlayNow() {
        return playNow;
    }

    public void setPlayNow(Boolean playNow) {
        this.playNow = playNow;
    }

    /**
     * The device as the backend describes it.
     */
    public static class DeviceDetailsBean extends com.teldetor.sdk.bean.response.DeviceDetailsBean {
    }
}
