/*
 * Playback event whose getType returns "seeked"; the constructor only hands its EventData to
 * PlaybackEvent.
 */
package com.mux.stats.sdk.core.events.playback;

import com.mux.stats.sdk.core.model.EventData;

public class SeekedEvent extends PlaybackEvent {

    public SeekedEvent(EventData eventData) {
        super(eventData);
    }

    @Override
    public String getType() {
        return "seeked";
    }
    
}
