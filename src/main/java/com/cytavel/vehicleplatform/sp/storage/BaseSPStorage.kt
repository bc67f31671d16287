/*
 * Routes generic get and put calls to typed accessors chosen by the requested class, leaving
 * subclasses to implement the actual storage. Boxed and primitive classes of Boolean, Float, Long
 * and Int, plus String, map to typed methods; any other class goes to the object methods. Values
 * and defaults pass through only when their runtime class matches exactly; otherwise the type's
 * zero value or an empty string is used.
 */
package com.cytavel.vehicleplatform.sp.storage

internal abstract class BaseSPStorage : SPStorage {

    abstract fun getInt(key: String, defValue: Int): Int

    abstract fun getLong(key: String, defValue: Long): Long

    abstract fun getFloat(key: String, defValue: Float): Float

    abstract fun getBoolean(key: String, defValue: Boolean): Boolean

    abstract fun getString(key: String, defValue: String): String?

    abstract fun getObject(key: String, defValue: Any?, type: Class<out Any>): Any?

    abstract fun putInt(key: String, value: Int)

    abstract fun putLong(key: String, value: Long)

    abstract fun putFloat(key: String, value: Float)

    abstract fun putBoolean(key: String, value: Boolean)

    abstract fun putString(key: String, value: String?)

    abstract fun putObject(key: String, value: Any?, type: Class<out Any>)

    /**
     * A mismatched value is replaced, not rejected: put(k, 5, Long) stores 0L because an Integer
     * is not a Long.
     */
    override fun put(key: String, value: Any?, valueType: Class<out Any>) =
        when (valueType) {
            // Both forms are listed because the declared class may be a primitive or its boxed
            // wrapper.
            Boolean::class.javaObjectType, Boolean::class.javaPrimitiveType ->
                putBoolean(key, castIfInstance(value, false))
            Float::class.javaObjectType, Float::class.javaPrimitiveType ->
                putFloat(key, castIfInstance(value, 0.0f))
            Long::class.javaObjectType, Long::class.javaPrimitiveType ->
                putLong(key, castIfInstance(value, 0L))
            Int::class.javaObjectType, Int::class.javaPrimitiveType ->
                putInt(key, castIfInstance(value, 0))
            // A null or non-String value is written as an empty string.
            String::class.java ->
                putString(key, castIfInstance(value, ""))
            else -> putObject(key, value, valueType)
        }

    /**
     * If a typed getter throws, the trace is printed and the caller's raw defValue is returned,
     * even when its type does not match.
     */
    override fun get(key: String, defValue: Any?, type: Class<out Any>): Any? =
        try {
            when (type) {
                Boolean::class.javaObjectType, Boolean::class.javaPrimitiveType ->
                    getBoolean(
                        key,
                        castIfInstance(defValue, false)
                    )
                Float::class.javaObjectType, Float::class.javaPrimitiveType ->
                    getFloat(
                        key,
                        castIfInstance(defValue, 0.0f)
                    )
                Int::class.javaObjectType, Int::class.javaPrimitiveType ->
                    getInt(
                        key,
                        castIfInstance(defValue, 0)
                    )
                Long::class.javaObjectType, Long::class.javaPrimitiveType ->
                    getLong(
                        key,
                        castIfInstance(defValue, 0L)
                    )
                // The result can be null, since getString is declared to return a nullable String.
                String::class.java ->
                    getString(
                        key,
                        castIfInstance(defValue, "")
                    )
                else -> getObject(key, defValue, type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            defValue
        }

    // Uses obj only when its runtime class is exactly the boxed type of typeHolder, else falls back to typeHolder
    private inline fun <reified T : Any> castIfInstance(obj: Any?, typeHolder: T): T =
        if (obj != null && obj.javaClass == T::class.javaObjectType) obj as T else typeHolder
}
