/*
 * Base for the playback event classes: it keeps the EventData passed at construction and holds
 * context data, playback state and a player snapshot that callers attach afterwards through
 * setters. isPlaybackEvent always returns true here, and the subclasses shown differ only by the
 * string their getType override returns.
 */
package com.mux.stats.sdk.core.events.playback;

import com.mux.stats.sdk.core.events.BaseEvent;
import com.mux.stats.sdk.core.model.ContextData;
import com.mux.stats.sdk.core.model.EventData;
import com.mux.stats.sdk.core.model.PlayerData;
import com.mux.stats.sdk.core.model.PlaybackState;

public class PlaybackEvent extends BaseEvent implements PlaybackEventSource {

    /**
     * Starts false; SeekingEvent sets it true in its constructor and adds a setter, while this
     * class offers only the isEnabled reader.
     */
    protected boolean enabled = false;
    protected EventData eventData;

    /**
     * These three stay null until their setters are called after construction, so readers must
     * tolerate null.
     */
    protected ContextData contextData;
    protected PlaybackState playbackState;
    protected PlayerData playerSnapshot;

    public PlaybackEvent(EventData eventData) {
        this.eventData = eventData;
    }

    @Override
    public EventData getEventData() {
        return this.eventData;
    };

    @Override
    public boolean isPlaybackEvent() {
        return true;
    }

    @Override
    public ContextData getContextData() {
        return this.contextData;
    }

    @Override
    public void setContextData(ContextData contextData) {
        this.contextData = contextData;
    }

    @Override
    public void setPlayerSnapshot(PlayerData playerSnapshot) {
        this.playerSnapshot = playerSnapshot;
    }

    public PlaybackState getPlaybackState() {
        return this.playbackState;
    }

    public PlayerData getPlayerSnapshot() {
        return this.playerSnapshot;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
    
    public void setPlaybackState(PlaybackState playbackState) {
        this.playbackState = playbackState;
    }
}
