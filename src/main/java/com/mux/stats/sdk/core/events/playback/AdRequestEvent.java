/*
 * Playback event whose getType returns "adrequest"; the constructor only hands its EventData to
 * PlaybackEvent.
 */
package com.mux.stats.sdk.core.events.playback;

import com.mux.stats.sdk.core.model.EventData;

public class AdRequestEvent extends PlaybackEvent {

    public AdRequestEvent(EventData eventData) {
        super(eventData);
    }

    @Override
    public String getType() {
        return "adrequest";
    }
}
