/*
 * Get operation that builds a storage key from the call arguments and reads it, passing a default
 * taken from one argument slot.
 */
package com.cytavel.vehicleplatform.sp.method

import com.cytavel.vehicleplatform.sp.SpDefault
import com.cytavel.vehicleplatform.sp.SpKey
import com.cytavel.vehicleplatform.sp.storage.SPStorage

internal class SPMethodGet(
    spKey: SpKey, spParamMap: Map<String, Int>,
    private val spDefault: Pair<SpDefault, Int>? = null,
    private val returnType: Class<out Any>
) : SPMethod(spKey, spParamMap) {

    override fun execute(spStorage: SPStorage, args: Array<Any?>?): Any? {
        val key = args.buildKey()
        // The pair's second value is an argument index; no spDefault, null args or an out-of-range
        // index yields a null default.
        val defaultValue = spDefault?.let {
            args?.getOrNull(it.second)
        }
        return spStorage.get(key, defaultValue, returnType)
    }
}
