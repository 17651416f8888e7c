package com.mux.stats.sdk.core.events.playback;

import com.mux.stats.sdk.core.events.EventListener;
import com.mux.stats.sdk.core.model.ContextData;
import com.mux.stats.sdk.core.model.EventData;
import com.mux.stats.sdk.core.model.PlayerData;

/**
 * Contract for playback events on top of EventListener: read the EventData and ContextData, and
 * set context data and a player snapshot.
 */
public interface PlaybackEventSource extends EventListener {

    void setContextData(ContextData contextData);

    /**
     * Only the setter is declared here; reading the snapshot back needs
     * PlaybackEvent.getPlayerSnapshot.
     */
    void setPlayerSnapshot(PlayerData playerSnapshot);

    ContextData getContextData();

    EventData getEventData();
}
