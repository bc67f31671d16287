package com.cytavel.allpay.utils

object EmptyUtils {
    /** Null, an empty text, collection or map counts as empty. */
    @JvmStatic
    fun isEmpty(obj: Any?): Boolean = when (obj) {
        null -> true
        is CharSequence -> obj.isEmpty()
        is Collection<*> -> obj.isEmpty()
        is Map<*, *> -> obj.isEmpty()
        else -> false
    }

    @JvmStatic
    fun isNotEmpty(obj: Any?): Boolean = !isEmpty(obj)

    /** The text, or "" for null. */
    @JvmStatic
    fun checkString(str: String?): String = str ?: ""

    @JvmStatic
    fun orEmpty(str: String?): String = str ?: ""

    @JvmStatic
    fun nullToEmpty(str: String?): String = str ?: ""
}
