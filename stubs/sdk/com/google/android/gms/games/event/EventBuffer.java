package com.google.android.gms.games.event;

import com.google.android.gms.common.data.DataBuffer;

import java.util.List;
import java.util.Map;

/** Stand-in for Google Play games' loaded events: each event id with its count. */
public class EventBuffer extends DataBuffer<Map.Entry<String, Integer>> {
    /**
     * Holds entries, not the SDK's Events.
     */
    public EventBuffer(List<Map.Entry<String, Integer>> events) {
        super(events);
    }
}
