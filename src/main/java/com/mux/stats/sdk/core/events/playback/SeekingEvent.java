/*
 * Playback event whose getType returns "seeking"; unlike its siblings here it starts enabled and
 * lets callers change that flag.
 */
package com.mux.stats.sdk.core.events.playback;

import com.mux.stats.sdk.core.model.EventData;

public class SeekingEvent extends PlaybackEvent {

    public SeekingEvent(EventData eventData) {
        super(eventData);
        // Overrides the false default inherited from PlaybackEvent, so isEnabled is true until
        // setEnabled changes it.
        enabled = true;
    }

    @Override
    public String getType() {
        return "seeking";
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
