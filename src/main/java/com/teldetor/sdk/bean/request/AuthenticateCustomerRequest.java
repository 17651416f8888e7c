/*
 * Body of the login POST, serialized whole: the channel partner id, the operator token and the
 * device's details.
 */
package com.teldetor.sdk.bean.request;

public class AuthenticateCustomerRequest {
    private String channelPartnerID;
    private String operatorJWT;
    /**
     * Typed as the nested subclass, which adds nothing to the response-side DeviceDetailsBean, so
     * one set of fields serves both directions.
     */
    private DeviceDetailsBean deviceDetails;

    public String getChannelPartnerID() {
        return channelPartnerID;
    }

    public void setChannelPartnerID(String channelPartnerID) {
        this.channelPartnerID = channelPartnerID;
    }

    public String getOperatorJWT() {
        return operatorJWT;
    }

    public void setOperatorJWT(String operatorJWT) {
        this.operatorJWT = operatorJWT;
    }

    public DeviceDetailsBean getDeviceDetails() {
        return deviceDetails;
    }

    public void setDeviceDetails(DeviceDetailsBean deviceDetails) {
        this.deviceDetails = deviceDetails;
    }

    /**
     * The device as the backend describes it.
     */
    public static class DeviceDetailsBean extends com.teldetor.sdk.bean.response.DeviceDetailsBean {
    }
}
