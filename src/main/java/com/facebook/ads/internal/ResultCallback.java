package com.facebook.ads.internal;

/**
 * Receives the result of a signal report.
 */
public interface ResultCallback {

    void onResult(String result, String signals, String errors, String message);
}
