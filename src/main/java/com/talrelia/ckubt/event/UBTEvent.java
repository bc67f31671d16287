package com.talrelia.ckubt.event;

import java.util.Map;

/**
 * User behaviour event, stored as an "info" log.
 */
public class UBTEvent extends UBTBaseEvent {

    public UBTEvent(String eventID, String description) {
        super(eventID, description);
    }

    public UBTEvent(String eventID, String description, Map<String, Object> params) {
        super(eventID, description, params);
    }

    @Override
    public String getType() {
        return "info";
    }
}
