/*
 * Stand-in for the Mux ExoPlayer SDK (not served by any registry; an analytics service): how the
 * player view is presented.
 */
package com.mux.stats.sdk.muxstats;

public enum MuxSDKViewPresentation {
    FULLSCREEN
}
