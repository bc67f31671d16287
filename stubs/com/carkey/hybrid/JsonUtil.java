// Stand-in for the carkey hybrid library's JSON helper (com.carkey.hybrid.JsonUtil), not served by any public
// registry: Gson both ways.
package com.carkey.hybrid;

import com.google.gson.Gson;

public final class JsonUtil {
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
