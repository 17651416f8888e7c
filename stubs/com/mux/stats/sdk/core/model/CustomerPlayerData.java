/*
 * Stand-in for the Mux data SDK (not served by any registry; an analytics service): what the app
 * tells Mux about the player and its viewer.
 */
package com.mux.stats.sdk.core.model;

public class CustomerPlayerData {
    private boolean resumed;
    private String viewerUserId;
    private String playerName;
    private String playerVersion;

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    public void setViewerUserId(String viewerUserId) {
        this.viewerUserId = viewerUserId;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setPlayerVersion(String playerVersion) {
        this.playerVersion = playerVersion;
    }
}
