/*
 * Put operation that builds a key from the call arguments, stores the argument at valueIndex under
 * its declared type, and returns null.
 */
package com.cytavel.vehicleplatform.sp.method

import com.cytavel.vehicleplatform.sp.SpKey
import com.cytavel.vehicleplatform.sp.storage.SPStorage

internal class SPMethodPut(
    spKey: SpKey,
    spParamMap: Map<String, Int>,
    private val valueIndex: Int,
    private val valueType: Class<out Any>
) : SPMethod(spKey, spParamMap) {

    override fun execute(spStorage: SPStorage, args: Array<Any?>?): Any? {
        val key = args.buildKey()
        // Null args or an out-of-range index store null, which BaseSPStorage turns into the type's
        // zero value for primitives.
        val value = args?.getOrNull(valueIndex)
        spStorage.put(key, value, valueType)
        return null
    }
}
