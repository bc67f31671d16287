/*
 * Each method forwards unchanged to the same-named paycommon JsonUtils method, so parsing, errors
 * and null handling are exactly those of that class.
 */
package com.cytavel.allpay.utils;

import java.util.ArrayList;

/** The pay library's JSON helper; works as {@link com.cytavel.paycommon.util.JsonUtils}. */
public class JsonUtils {
    public static String toJson(Object obj) {
        return com.cytavel.paycommon.util.JsonUtils.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return com.cytavel.paycommon.util.JsonUtils.fromJson(json, cls);
    }

    public static <T> ArrayList<T> fromJsonList(String json, Class<T> cls) {
        return com.cytavel.paycommon.util.JsonUtils.fromJsonList(json, cls);
    }
}
