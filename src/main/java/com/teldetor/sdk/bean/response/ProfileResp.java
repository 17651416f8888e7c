/*
 * Profile data with the SP account ID and a nested contact message that holds the email. Reading
 * the email needs a null check on getContactMessage first, since the nested object is null until
 * set.
 */
package com.teldetor.sdk.bean.response;

public class ProfileResp {
    private ContactMessageBean contactMessage;
    private String spAccountID;

    public ContactMessageBean getContactMessage() {
        return contactMessage;
    }

    public void setContactMessage(ContactMessageBean contactMessage) {
        this.contactMessage = contactMessage;
    }

    public String getSpAccountID() {
        return spAccountID;
    }

    public void setSpAccountID(String spAccountID) {
        this.spAccountID = spAccountID;
    }

    public static class ContactMessageBean {
        private String email;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }
}
