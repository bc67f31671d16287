package com.cytavel.configcenterclient

/**
 * Reads the stored configs of one module.
 */
interface ModuleConfigAccessor {

    fun getString(key: String, defaultValue: String?): String?

    /**
     * The stored value read as the type of defaultValue (Boolean, a number, String, JSONObject or
     * JSONArray); defaultValue when the key is missing or the value is not of that type.
     */
    fun <T> getValue(key: String, defaultValue: T): T?

    fun getBoolean(key: String, defaultValue: Boolean): Boolean? = getValue(key, defaultValue)

    fun getNumber(key: String, defaultValue: Number): Number? = getValue(key, defaultValue)
}
