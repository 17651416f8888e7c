/*
 * Playback event whose getType returns "admidpoint"; the constructor only hands its EventData to
 * PlaybackEvent.
 */
package com.mux.stats.sdk.core.events.playback;

import com.mux.stats.sdk.core.model.EventData;

public class AdMidpointEvent extends PlaybackEvent {

    public AdMidpointEvent(EventData eventData) {
        super(eventData);
    }

    @Override
    public String getType() {
        return "admidpoint";
    }
}
