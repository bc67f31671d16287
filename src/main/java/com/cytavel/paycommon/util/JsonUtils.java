/*
 * Wraps one shared Gson instance that turns objects into JSON, and JSON into one object or an
 * ArrayList of a given class.
 */
package com.cytavel.paycommon.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/** JSON to and from objects; bad or empty input gives null. */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> ArrayList<T> fromJsonList(String json, Class<T> cls) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            // getParameterized builds the type ArrayList<cls> at run time, since a raw ArrayList
            // would make Gson fill the list with maps instead of cls objects.
            return GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, cls).getType());
        } catch (Exception e) {
            return null;
        }
    }
}
