/*
 * Watch-list entry naming one content item and its type for a profile and device, with a status
 * string. It also carries the session token and channel partner ID. WatchListsResponse returns a
 * list of these.
 */
package com.teldetor.sdk.bean.response;

public class WatchListBean {
    private String sessionToken;
    private String channelPartnerID;
    private String multiProfileId;
    /**
     * Free-form string; this class defines no allowed values.
     */
    private String status;
    /**
     * The response-side DeviceDetailsBean, not the request subclass that DownloadMarkBean uses.
     */
    private DeviceDetailsBean deviceDetails;
    private String contentId;
    private String contentType;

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

    public String getMultiProfileId() {
        return multiProfileId;
    }

    public void setMultiProfileId(String multiProfileId) {
        this.multiProfileId = multiProfileId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public DeviceDetailsBean getDeviceDetails() {
        return deviceDetails;
    }

    public void setDeviceDetails(DeviceDetailsBean deviceDetails) {
        this.deviceDetails = deviceDetails;
    }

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
}
