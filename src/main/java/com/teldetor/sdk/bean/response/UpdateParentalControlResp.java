/*
 * Result of a parental control update: a response code and a message, both strings, so the code is
 * compared as text.
 */
package com.teldetor.sdk.bean.response;

public class UpdateParentalControlResp {
    private String responseCode;
    private String message;

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
