/*
 * Playback event whose getType returns "pause"; the constructor only hands its EventData to
 * PlaybackEvent.
 */
package com.mux.stats.sdk.core.events.playback;

import com.mux.stats.sdk.core.model.EventData;

public class PauseEvent extends PlaybackEvent {

    public PauseEvent(EventData eventData) {
        super(eventData);
    }

    @Override
    public String getType() {
        return "pause";
    }
    
}
