/*
 * Backs delegated properties with one shared SharedPreferences file that init opens; the default's
 * runtime type picks the getter and the assigned value's type picks the putter.
 */
package com.cytavel.ads.utils.delegate

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in the ads SharedPreferences under [name].
 */
class Preference<T>(private val name: String, private val default: T) : ReadWriteProperty<Any?, T> {

    companion object {
        private const val FILE = "hb_mobile_ads"
        /**
         * Shared by every Preference; until init runs, reads return the default and writes are
         * dropped.
         */
        private var prefs: SharedPreferences? = null

        fun init(context: Context) {
            prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        }

        fun clearPreference(key: String) {
            prefs?.edit()?.remove(key)?.apply()
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val p = prefs ?: return default
        // Only Int, Long, Boolean, Float and String defaults are supported: a default of 0L reads
        // getLong(name, 0L), and any other default, null included, throws.
        return when (default) {
            is Int -> p.getInt(name, default)
            is Long -> p.getLong(name, default)
            is Boolean -> p.getBoolean(name, default)
            is Float -> p.getFloat(name, default)
            is String -> p.getString(name, default)
            else -> throw IllegalArgumentException("unsupported type")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val e = prefs?.edit() ?: return
        // apply() writes in the background; a null or unsupported value throws before anything is
        // put.
        when (value) {
            is Int -> e.putInt(name, value)
            is Long -> e.putLong(name, value)
            is Boolean -> e.putBoolean(name, value)
            is Float -> e.putFloat(name, value)
            is String -> e.putString(name, value)
            else -> throw IllegalArgumentException("unsupported type")
        }.apply()
    }
}
