/*
 * Re-serialises objects to JSON and parses them back as the wanted type, one element at a time for
 * lists.
 */
package com.cytavel.library.lego.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Turns parsed module data (maps and lists) into typed objects through JSON.
 */
object GsonUtil {
    private val gson = Gson()

    fun <T> jsonObjToObject(obj: Any?, clazz: Class<T>): T {
        return gson.fromJson(gson.toJson(obj), clazz)
    }

    fun <T> jsonObjToList(obj: Any?, clazz: Class<T>): ArrayList<T> {
        val list = ArrayList<T>()
        // A null JSON result, such as from a null obj, returns the empty list.
        val items: List<Any?> = gson.fromJson(gson.toJson(obj), object : TypeToken<List<Any?>>() {}.type) ?: return list
        items.forEach { list.add(gson.fromJson(gson.toJson(it), clazz)) }
        return list
    }
}
