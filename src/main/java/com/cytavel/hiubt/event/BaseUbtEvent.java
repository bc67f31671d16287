package com.cytavel.hiubt.event;

import java.util.HashMap;
import java.util.Map;

/**
 * A tracked event: its id, its category, the ids that place it (page, button, module) and the business info
 * the caller adds. HiUBT records it as a UBT info log whose params are {@link #toParams()}.
 */
public abstract class BaseUbtEvent {
    private final String eventId;
    private final String category;
    protected final Map<String, Object> properties = new HashMap<>();
    private final Map<String, Object> businessInfo = new HashMap<>();

    protected BaseUbtEvent(String eventId, String category) {
        this.eventId = eventId;
        this.category = category;
    }

    public String getEventId() {
        return eventId;
    }

    public String getCategory() {
        return category;
    }

    public Map<String, Object> getBusinessInfo() {
        return businessInfo;
    }

    /**
     * A null key or value is left out; a repeated key overwrites the earlier value.
     */
    public BaseUbtEvent putBusinessInfo(String key, Object value) {
        if (key != null && value != null) {
            businessInfo.put(key, value);
        }
        return this;
    }

    public BaseUbtEvent putBusinessInfo(Map<String, ?> info) {
        return putAllBusinessInfo(info);
    }

    public BaseUbtEvent putAllBusinessInfo(Map<String, ?> info) {
        if (info != null) {
            for (Map.Entry<String, ?> entry : info.entrySet()) {
                putBusinessInfo(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    /**
     * The event's ids, its category and, when there is any, its business info under "businessInfo".
     */
    public Map<String, Object> toParams() {
        Map<String, Object> params = new HashMap<>(properties);
        params.put("category", category);
        if (!businessInfo.isEmpty()) {
            params.put("businessInfo", new HashMap<>(businessInfo));
        }
        return params;
    }
}
