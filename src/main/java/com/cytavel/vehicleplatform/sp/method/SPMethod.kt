package com.cytavel.vehicleplatform.sp.method

import com.cytavel.vehicleplatform.sp.SpKey
import com.cytavel.vehicleplatform.sp.storage.SPStorage

/**
 * One proxied interface method: its key template and where the template's "{name}" values stand
 * among the arguments.
 */
internal abstract class SPMethod(
    private val spKey: SpKey,
    private val spParamMap: Map<String, Int>
) {

    abstract fun execute(spStorage: SPStorage, args: Array<Any?>?): Any?

    protected fun Array<Any?>?.buildKey(): String {
        var key = spKey.value
        spParamMap.forEach { (name, index) ->
            key = key.replace("{$name}", this?.getOrNull(index)?.toString() ?: "")
        }
        return key
    }
}
