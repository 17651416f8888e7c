package com.teldetor.sdk.listener;

/**
 * Receives the result of one HboApiDelegate call.
 */
public interface OnRespListener<T> {
    void onSuccess(T t);

    void onError(Throwable throwable);
}
