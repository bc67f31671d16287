/*
 * One shared ObjectMapper, set up once in the static block before any call, serves every method;
 * each method catches any exception, logs it under TAG and returns null, so a caller cannot tell
 * bad input from a value that really was null.
 */
package com.cytavel.publicbundle.utils;

import android.text.TextUtils;
import android.util.Log;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.type.TypeFactory;
import org.codehaus.jackson.type.TypeReference;

import java.util.ArrayList;

/**
 * JSON through Jackson. Writing leaves out null properties; reading ignores unknown properties,
 * reads "" as a null object and also fills fields that have no setter (Kotlin vals). Any failure
 * gives null, and null or empty input is not parsed.
 */
public final class JsonUtils {

    private static final String TAG = "JsonUtils";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        MAPPER.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
        MAPPER.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        MAPPER.configure(DeserializationConfig.Feature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
        // Raw control characters such as tabs or newlines inside string values are accepted
        // instead of failing the parse.
        MAPPER.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
        // withVisibility returns a new config rather than changing the old one, so the result must
        // be set back on the mapper to take effect.
        MAPPER.setDeserializationConfig(MAPPER.getDeserializationConfig()
                .withVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY));
    }

    private JsonUtils() {
    }

    public static String toJson(Object obj) {
        try {
            // A null obj still writes the JSON literal null here; NON_NULL only drops null
            // properties inside objects.
            return MAPPER.writeValueAsString(obj);
        } catch (Exception e) {
            Log.e(TAG, "obj to json", e);
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return MAPPER.readValue(json, type);
        } catch (Exception e) {
            Log.e(TAG, "json to obj", e);
            return null;
        }
    }

    /**
     * This overload keeps generic element types, such as a Map of String to List of some class,
     * that a plain Class cannot carry.
     */
    public static <T> T fromJson(String json, TypeReference<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return MAPPER.readValue(json, type);
        } catch (Exception e) {
            Log.e(TAG, "json to obj", e);
            return null;
        }
    }

    public static <T> ArrayList<T> parseList(String json, Class<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The ArrayList-of-type collection type is built at runtime, so a JSON array of
            // objects becomes an ArrayList of type; input that is not a JSON array fails and gives
            // null.
            return MAPPER.readValue(json, TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, type));
        } catch (Exception e) {
            Log.e(TAG, "json to list", e);
            return null;
        }
    }
}
