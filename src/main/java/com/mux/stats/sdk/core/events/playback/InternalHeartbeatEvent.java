/*
 * Playback event whose getType returns "internalheartbeat"; the constructor only hands its
 * EventData to PlaybackEvent, nothing more.
 */
package com.mux.stats.sdk.core.events.playback;

import com.mux.stats.sdk.core.model.EventData;

public class InternalHeartbeatEvent extends PlaybackEvent {

    public InternalHeartbeatEvent(EventData eventData) {
        super(eventData);
    }

    @Override
    public String getType() {
        return "internalheartbeat";
    }
    
}
