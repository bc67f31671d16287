package com.cytavel.sparrow_gateway.utils;

import java.util.Map;

public final class MapUtils {

    private MapUtils() {
    }

    /** The value under key as a string, or null when the map or the value is absent. */
    public static String getStringValue(Map<String, ?> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? null : value.toString();
    }

    /** Puts the value unless the map or the key is null. */
    public static void put(Map<String, Object> map, String key, Object value) {
        if (map != null && key != null) {
            map.put(key, value);
        }
    }
}
