/*
 * Playback event whose getType returns the short string "hb"; the constructor only forwards its
 * EventData.
 */
package com.mux.stats.sdk.core.events.playback;

import com.mux.stats.sdk.core.model.EventData;

public class HeartbeatEvent extends PlaybackEvent {

    public HeartbeatEvent(EventData eventData) {
        super(eventData);
    }
    
    @Override
    public String getType() {
        return "hb";
    }
}
