package com.teldetor.sdk.bean;

/**
 * The backend's error body, under the name the app reads it by.
 */
public class ErrorResponseBean extends com.teldetor.sdk.bean.response.ErrorResponseBean {
}
