/*
 * Request body that changes parental control for one profile. It carries the current PIN alongside
 * the new one, the on/off value and level as strings, and the caller's session token and channel
 * partner ID. Every field is a plain string with no checks, so any field left unset stays null.
 */
package com.teldetor.sdk.bean.request;

public class UpdateParentalControlRequest {
    private String multiProfileId;
    /**
     * Sent together with newParentalControlPin; nothing here compares the two or checks their
     * format.
     */
    private String oldParentalControlPin;
    private String newParentalControlPin;
    private String parentalControl;
    private String parentalControlLevel;
    private String sessionToken;
    private String channelPartnerID;

    public String getMultiProfileId() {
        return multiProfileId;
    }

    public void setMultiProfileId(String multiProfileId) {
        this.multiProfileId = multiProfileId;
    }

    public String getOldParentalControlPin() {
        return oldParentalControlPin;
    }

    public void setOldParentalControlPin(String oldParentalControlPin) {
        this.oldParentalControlPin = oldParentalControlPin;
    }

    public String getNewParentalControlPin() {
        return newParentalControlPin;
    }

    public void setNewParentalControlPin(String newParentalControlPin) {
        this.newParentalControlPin = newParentalControlPin;
    }

    public String getParentalControl() {
        return parentalControl;
    }

    public void setParentalControl(String parentalControl) {
        this.parentalControl = parentalControl;
    }

    public String getParentalControlLevel() {
        return parentalControlLevel;
    }

    public void setParentalControlLevel(String parentalControlLevel) {
        this.parentalControlLevel = parentalControlLevel;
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
}
