/*
 * Account email and SP account ID as strings. ProfileResp carries the same two values, but nests
 * the email inside a contact message.
 */
package com.teldetor.sdk.bean.response;

public class AccountInfoBean {
    private String email;
    private String spAccountID;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSpAccountID() {
        return spAccountID;
    }

    public void setSpAccountID(String spAccountID) {
        this.spAccountID = spAccountID;
    }
}
