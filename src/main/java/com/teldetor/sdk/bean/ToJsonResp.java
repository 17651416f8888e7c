package com.teldetor.sdk.bean;

/**
 * A response that keeps the raw JSON it was read from.
 */
public interface ToJsonResp {
    void setJson(String json);
}
