/*
 * Gives point events a chainable builder: every put, add and typed method ends in putParam, which
 * stores the value through BaseUbtEvent's business info and returns this same event. The values
 * therefore appear under "businessInfo" in toParams, not beside the ids.
 */
package com.cytavel.hiubt.event;

import java.util.Map;

/**
 * A measuring point named by its point id. Every put and add method here adds business info.
 */
public class BasePointUbtEvent extends BaseUbtEvent {
    public BasePointUbtEvent(String pointId, String category) {
        super(pointId, category);
    }

    /**
     * putBusinessInfo drops a null key or value, yet this still returns the event, so a chain of
     * calls never breaks.
     */
    public BasePointUbtEvent putParam(String key, Object value) {
        putBusinessInfo(key, value);
        return this;
    }

    public BasePointUbtEvent addParam(String key, Object value) {
        return putParam(key, value);
    }

    public BasePointUbtEvent addProperty(String key, Object value) {
        return putParam(key, value);
    }

    public BasePointUbtEvent put(String key, Object value) { return putParam(key, value); }

    public BasePointUbtEvent putString(String key, String value) {
        return putParam(key, value);
    }

    public BasePointUbtEvent putInt(String key, int value) {
        return putParam(key, value);
    }

    public BasePointUbtEvent putIntParam(String key, int value) {
        return putParam(key, value);
    }

    public BasePointUbtEvent putLong(String key, long value) {
        return putParam(key, value);
    }

    public BasePointUbtEvent putDouble(String key, double value) {
        return putParam(key, value);
    }

    public BasePointUbtEvent putMetric(String key, Number value) {
        return putParam(key, value);
    }

    /**
     * A null map adds nothing; each entry keeps the same null and overwrite rules as putParam.
     */
    public BasePointUbtEvent addBusinessInfo(Map<String, ?> info) {
        putAllBusinessInfo(info);
        return this;
    }
}
