/*
 * Builds a retrofit HttpException around a synthetic error response whose JSON body carries the
 * given msg and code; Response.error needs a code of 400 or more.
 */
package com.teldetor.sdk.net;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;

public class HttpExceptionFactory {
    public static HttpException buildHttpException(int code, String msg) {
        String jsonBodyStr = "{\"msg\":\"" + msg + "\"," + "\"code\":" + code + "}";
        return new HttpException(Response.error(code, ResponseBody.create(MediaType.parse("application/json"), jsonBodyStr)));
    }

}
