/*
 * Holds the signed-in user's session token and account ids. HboDownloadDelegateImpl reads it back
 * through HboSpUtils.getObject and treats a missing one as not authenticated.
 */
package com.teldetor.sdk.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {
    /**
     * startDownload sends this token and the channelPartnerID below with the download URL request.
     */
    private String sessionToken;
    private String channelPartnerID;
    private String territory;
    private String userID;
    /**
     * fillTask copies this id into every download task, so each task records the account it was
     * started under.
     */
    private String spAccountID;
    private String operatorID;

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

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getSpAccountID() {
        return spAccountID;
    }

    public void setSpAccountID(String spAccountID) {
        this.spAccountID = spAccountID;
    }

    public String getOperatorID() {
        return operatorID;
    }

    public void setOperatorID(String operatorID) {
        this.operatorID = operatorID;
    }
}
