package com.cytavel.hiubt.event;

/**
 * An event the business names itself.
 */
public class CustomUbtEvent extends BaseUbtEvent {
    public CustomUbtEvent(String eventId, String category) {
        super(eventId, category);
    }
}
