/*
 * Parses a JSON string into an instance of the given class with Jackson. It returns null instead
 * of throwing for null or empty input and for any failure while reading.
 */
package com.cytavel.hitchplatform

import android.text.TextUtils
import android.util.Log

import org.codehaus.jackson.JsonParser
import org.codehaus.jackson.map.DeserializationConfig
import org.codehaus.jackson.map.ObjectMapper
import org.codehaus.jackson.map.annotate.JsonSerialize

class JsonUtils {
    companion object {

        private const val TAG = "JsonUtils"
        /**
         * Json --》obj，解析失败时返回 null
         */
        fun <T> fromJson( json : String?,  type : Class<T>) : T? {
            if (TextUtils.isEmpty(json))
                return null
            // A new mapper is built on every call. Unknown properties are skipped, an empty JSON
            // string for an object value becomes null, and raw control characters inside strings
            // are accepted.
            val objectMapper = ObjectMapper()
            objectMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL)
            objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            objectMapper.configure(DeserializationConfig.Feature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true)
            objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true)
            var t : T? = null
            try {
                t = objectMapper.readValue<T>(json, type)
            } catch (e : Exception) {
                Log.e(TAG, "json to obj", e)
            }

            return t
        }
    }
}
