/*
 * Playback event whose getType returns "adended"; the constructor only hands its EventData to
 * PlaybackEvent.
 */
package com.mux.stats.sdk.core.events.playback;

import com.mux.stats.sdk.core.model.EventData;

public class AdEndedEvent extends PlaybackEvent {

    public AdEndedEvent(EventData eventData) {
        super(eventData);
    }

    @Override
    public String getType() {
        return "adended";
    }
    
}
