/*
 * A tracking event built with fixed identifiers passed to CustomUbtEvent, which records the
 * caller's event type and name plus a fixed description as business info.
 */
package com.cytavel.pegasus.ecommerce.ubt;

import com.cytavel.hiubt.event.CustomUbtEvent;

public class ECommerceCustomEvent extends CustomUbtEvent {

    public ECommerceCustomEvent(String eventName, String eventType) {
        super("hotel_custom_event", "hotel");
        putBusinessInfo("eventType", eventType);
        putBusinessInfo("eventName", eventName);
        putBusinessInfo("description", "酒店自定义埋点");
    }
}
