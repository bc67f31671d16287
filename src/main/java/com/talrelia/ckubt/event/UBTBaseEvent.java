/*
 * Holds an event's ID, description and optional parameter map, and leaves the type string to
 * subclasses. Parameters come either whole through the three-argument constructor or bit by bit
 * through addParams. addParams builds a new HashMap from any existing entries plus the new
 * key/value pairs, so a later pair replaces an earlier value that has the same key.
 */
package com.talrelia.ckubt.event;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Base UBTEvent
 * <p>
 */
public abstract class UBTBaseEvent {

    private static final String TAG = "UBTBaseEvent";

    private String eventID;
    private String description;
    private Map<String, Object> params;

    public UBTBaseEvent(String eventID, String description) {
        this.eventID = eventID;
        this.description = description;
    }

    public UBTBaseEvent(String eventID, String description, Map<String, Object> params) {
        this.eventID = eventID;
        this.description = description;
        this.params = params;
    }

    public String getEventID() {
        return eventID;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * 增加参数列表
     *
     * @param params 参数列表请放置成key,value
     */
    public void addParams(String... params) {
        // Any failure, whether an odd count or a null array, is caught here and leaves params as
        // they were, keeping earlier entries.
        Map<String, Object> previous = this.params;
        try {
            if (params.length % 2 != 0) {
                throw new IllegalArgumentException("params must be: \"key,value,key,value...\"");
            }
            // The previous map is copied rather than changed, so a map handed to the constructor
            // is never modified by this method.
            Map<String, Object> merged = new HashMap<>(params.length);
            if (previous != null) {
                merged.putAll(previous);
            }
            // Pairs are read two at a time: addParams("page", "home", "pos", "3") stores
            // page→"home" and pos→"3", and the values stay strings.
            for (int i = 0; i < params.length; i += 2) {
                merged.put(params[i], params[i + 1]);
            }
            // The field is replaced only after every pair is in, so readers never see a
            // half-merged map.
            this.params = merged;
        } catch (Exception e) {
            Log.e(TAG, "ubtevent add params error!", e);
        }
    }

    public abstract String getType();
}
