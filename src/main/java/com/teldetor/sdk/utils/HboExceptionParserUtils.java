/*
 * Turns a Throwable from a network call into an ErrorResponseBean2 with a code and a message, and
 * never returns null. For a Retrofit HttpException it reads the error body once. It then tries
 * that body as ErrorResponseBean and then as ErrorResponseBean2, taking the first with a non-empty
 * msg. If neither gives one, the raw body text becomes the message. Any other Throwable falls back
 * to code 400 with its localized message, and so does an HTTP error with an empty body.
 */
package com.teldetor.sdk.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.teldetor.sdk.bean.response.ErrorResponseBean;
import com.teldetor.sdk.bean.response.ErrorResponseBean2;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class HboExceptionParserUtils {
    private static Gson gson = new Gson();

    @NonNull
    public static ErrorResponseBean2 getHttpExceptionMessage(@NonNull Throwable throwable) {
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            ResponseBody responseBody = httpException.response().errorBody();
            String errorBodyJSONString = null;
            try {
                // The body can be read only once, so its text is kept in a string for both parse
                // attempts; if reading fails, the HTTP status and the exception message are
                // returned.
                errorBodyJSONString = responseBody.string();
            } catch (IOException e) {
                e.printStackTrace();
                return new ErrorResponseBean2(httpException.code(), throwable.getLocalizedMessage());
            }
            try {

                // An empty body parses to null and the getMsg call throws; that, like malformed
                // JSON, is caught so the next format is tried.
                ErrorResponseBean errorResponseBean = gson.fromJson(errorBodyJSONString, ErrorResponseBean.class);
                if (!TextUtils.isEmpty(errorResponseBean.getMsg())) {
                    // A positive code from the body wins over the HTTP status: a 404 whose body
                    // has code 0 and a message gives 404 with that message.
                    return new ErrorResponseBean2(errorResponseBean.getCode() > 0 ? errorResponseBean.getCode() : ((HttpException) throwable).code(), errorResponseBean.getMsg());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ErrorResponseBean2 errorResponseBean = gson.fromJson(errorBodyJSONString, ErrorResponseBean2.class);
                if (!TextUtils.isEmpty(errorResponseBean.getMsg())) {
                    return new ErrorResponseBean2(errorResponseBean.getCode() > 0 ? errorResponseBean.getCode() : ((HttpException) throwable).code(), errorResponseBean.getMsg());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when neither bean yields a message, so a non-JSON body still reaches the
            // caller as text.
            if (!TextUtils.isEmpty(errorBodyJSONString)) {
                return new ErrorResponseBean2(httpException.code(), errorBodyJSONString);
            }
        }
        return new ErrorResponseBean2(400, throwable.getLocalizedMessage());
    }
}
