package com.facebook.ads.internal;

/**
 * Raised for each signal event.
 */
public interface SignalListener {

    void onSignalEvent(String event, String key, String value, String error, String source, String timestamp, String extra);
}
