/*
 * Login result holding the session token, the cpCustomerID and the channel partner ID. The token
 * and partner ID have the same names as the fields that DownloadMarkBean,
 * UpdateParentalControlRequest and WatchListBean carry.
 */
package com.teldetor.sdk.bean.response;

public class LoginResp {
    private String sessionToken;
    private String cpCustomerID;
    private String channelPartnerID;

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getCpCustomerID() {
        return cpCustomerID;
    }

    public void setCpCustomerID(String cpCustomerID) {
        this.cpCustomerID = cpCustomerID;
    }

    public String getChannelPartnerID() {
        return channelPartnerID;
    }

    public void setChannelPartnerID(String channelPartnerID) {
        this.channelPartnerID = channelPartnerID;
    }
}
