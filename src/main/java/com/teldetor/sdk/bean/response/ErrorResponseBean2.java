/*
 * Error value made of a code and one msg string.
 */
package com.teldetor.sdk.bean.response;

public class ErrorResponseBean2 {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
    /**
     * The only constructor, so every instance is built with both values given; the setters can
     * still change them afterwards.
     */
    public ErrorResponseBean2(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
