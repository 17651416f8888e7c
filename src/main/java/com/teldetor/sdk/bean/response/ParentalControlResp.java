/*
 * Serializable snapshot of parental control settings: the PIN, a response code, the on/off value
 * and the level, all strings.
 */
package com.teldetor.sdk.bean.response;

import java.io.Serializable;

public class ParentalControlResp implements Serializable {
    private String parentalControlPIN;
    /**
     * A String here, unlike the int code of the error and playback beans, so compare it with
     * equals rather than ==.
     */
    private String responseCode;
    private String parentalControl;
    private String parentalControlLevel;

    public String getParentalControlPIN() {
        return parentalControlPIN;
    }

    public void setParentalControlPIN(String parentalControlPIN) {
        this.parentalControlPIN = parentalControlPIN;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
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
}
