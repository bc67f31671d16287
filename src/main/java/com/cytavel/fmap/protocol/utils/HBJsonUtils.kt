/*
 * Converts between JSON text and objects with the Jackson 1.x ObjectMapper. Every method builds
 * and configures a fresh mapper per call, so no state is shared between calls. Each one logs any
 * exception under TAG and returns null instead of throwing, so callers cannot tell bad input from
 * a null result.
 */
package com.cytavel.fmap.protocol.utils

import android.text.TextUtils
import android.util.Log

import java.util.ArrayList

import org.codehaus.jackson.JsonParser
import org.codehaus.jackson.map.DeserializationConfig
import org.codehaus.jackson.map.ObjectMapper
import org.codehaus.jackson.map.annotate.JsonSerialize
import org.codehaus.jackson.type.TypeReference

object HBJsonUtils {

    private const val TAG = "JsonUtils"

    /**
     * Returns null for null or empty text and for any parse failure. Unknown properties are
     * skipped, an empty string maps to a null object, and raw control characters inside strings
     * are accepted.
     */
    fun <T> fromJson(json: String?, clazz: Class<T>?): T? {
        if (TextUtils.isEmpty(json)) { return null }

        val objMapper = ObjectMapper()
        objMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL)
        objMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        objMapper.configure(DeserializationConfig.Feature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true)
        objMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true)
        var value: T? = null
        try {
            value = objMapper.readValue(json, clazz)
        } catch (e: Exception) {
            Log.e(TAG, "json to obj", e)
        }
        return value
    }

    /**
     * Uses an unconfigured mapper, so unlike the Class overload an unknown property makes parsing
     * fail and yields null.
     */
    fun <T> fromJson(json: String?, valueTypeRef: TypeReference<*>?): T? {
        if (TextUtils.isEmpty(json)) { return null }
        val objMapper = ObjectMapper()
        var value: T? = null
        try {
            value = objMapper.readValue(json, valueTypeRef)
        } catch (e: Exception) {
            Log.e(TAG, "json to obj for TypeReference ", e)
        }
        return value
    }

    fun <T> fromJsonList(json: String?, clazz: Class<T>?): ArrayList<T>? {
        if (TextUtils.isEmpty(json)) { return null }
        val objMapper = ObjectMapper()
        objMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL)
        objMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        var value: ArrayList<T>? = null
        try {
            // Builds the ArrayList<clazz> type so elements are bound to clazz rather than left as
            // generic maps.
            val javaType = objMapper.typeFactory.constructParametricType(ArrayList::class.java, clazz)
            value = objMapper.readValue(json,javaType)
        } catch (e: Exception) {
            Log.e(TAG, "json to obj list", e)
        }
        return value
    }

    fun toJson(obj: Any?): String? {
        if (obj == null) { return null }

        val objMapper = ObjectMapper()
        objMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL)
        objMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        var value: String? = null
        try {
            value = objMapper.writeValueAsString(obj)
        } catch (e: Exception) {
            Log.e(TAG, "obj to json", e)
        }
        return value
    }

}
