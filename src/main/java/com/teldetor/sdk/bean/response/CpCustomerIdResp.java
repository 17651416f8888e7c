/*
 * Response carrying a numeric code, two message strings and an errors object that can name a
 * problem with the cpCustomerID. The code, message and msg trio matches the fields of
 * ErrorResponseBean.
 */
package com.teldetor.sdk.bean.response;

public class CpCustomerIdResp {
    /**
     * Primitive int, so it reads 0 when never set.
     */
    private int code;
    private String message;
    private String msg;
    private ErrorsBean errors;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ErrorsBean getErrors() {
        return errors;
    }

    public void setErrors(ErrorsBean errors) {
        this.errors = errors;
    }

    /**
     * Per-field error holder; only cpCustomerID is kept, as a string.
     */
    public static class ErrorsBean {
        private String cpCustomerID;

        public String getCpCustomerID() {
            return cpCustomerID;
        }

        public void setCpCustomerID(String cpCustomerID) {
            this.cpCustomerID = cpCustomerID;
        }
    }
}
