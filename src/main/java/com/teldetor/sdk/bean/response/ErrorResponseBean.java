/*
 * Error body with a numeric code and two text fields, msg and message. The two texts are separate
 * fields with no fallback between them, and the code reads 0 when absent.
 */
package com.teldetor.sdk.bean.response;

public class ErrorResponseBean {
    private String msg;
    private String message;
    private int code;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
