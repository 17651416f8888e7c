package com.facebook.ads.internal;

/**
 * A signal collector that gathers its signals in one call.
 */
public abstract class SignalCollector extends BaseSignalCollector {

    public abstract void collect();
}
