/*
 * Wraps one private SharedPreferences file, picked by name, for reading and writing strings.
 */
package com.cytavel.chezhu.common

import android.content.Context

/** Named shared preferences of the chezhu pages. */
class SPHandle(context: Context, name: String) {

    private val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getString(key: String, def: String? = null): String? = prefs.getString(key, def)

    /**
     * apply() writes to disk in the background, and a null value removes the key.
     */
    fun putString(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }
}
