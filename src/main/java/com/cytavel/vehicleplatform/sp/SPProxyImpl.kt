/*
 * Turns calls on a proxied interface into reads and writes of an SPStorage. Each Method is parsed
 * once into an SPMethod, cached, and then run with that call's arguments.
 */
package com.cytavel.vehicleplatform.sp

import com.cytavel.vehicleplatform.sp.method.SPMethod
import com.cytavel.vehicleplatform.sp.method.SPMethodGet
import com.cytavel.vehicleplatform.sp.method.SPMethodPut
import com.cytavel.vehicleplatform.sp.storage.SPStorage
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap

/**
 * Backs an interface of [SpKey] methods with [spStorage]: a method returning nothing stores its one
 * argument not marked [SpParam]; any other method reads the key as its return type.
 */
class SPProxyImpl(private val spStorage: SPStorage) : InvocationHandler {

    private val methods = ConcurrentHashMap<Method, SPMethod>()

    override fun invoke(proxy: Any?, method: Method, args: Array<Any?>?): Any? {
        // Methods declared by Any, such as equals, hashCode and toString, run on this handler and
        // not as storage keys.
        if (method.declaringClass == Any::class.java) {
            return method.invoke(this, *(args ?: emptyArray()))
        }
        val spMethod = methods.getOrPut(method) { parse(method) }
        return spMethod.execute(spStorage, args)
    }

    private fun parse(method: Method): SPMethod {
        val spKey = method.getAnnotation(SpKey::class.java)
            ?: throw IllegalArgumentException("${method.name} has no @SpKey")
        val paramMap = HashMap<String, Int>()
        var default: Pair<SpDefault, Int>? = null
        var valueIndex = -1
        // The first matching annotation on a parameter decides its role, and SpParam wins over
        // SpDefault. Only the first unannotated parameter becomes the value to store. For example,
        // (@SpParam("id") id, value) gives paramMap {id=0} and valueIndex 1.
        method.parameterAnnotations.forEachIndexed { index, annotations ->
            val param = annotations.filterIsInstance<SpParam>().firstOrNull()
            val spDefault = annotations.filterIsInstance<SpDefault>().firstOrNull()
            when {
                param != null -> paramMap[param.value] = index
                spDefault != null -> default = spDefault to index
                valueIndex < 0 -> valueIndex = index
            }
        }
        val returnType = method.returnType
        // Kotlin functions returning Unit compile to void, so Void.TYPE catches them. With no
        // value argument, valueIndex stays -1 and String is passed as the type.
        return if (returnType == Void.TYPE || returnType == Unit::class.java) {
            SPMethodPut(spKey, paramMap, valueIndex, method.parameterTypes.getOrNull(valueIndex) ?: String::class.java)
        } else {
            SPMethodGet(spKey, paramMap, default, returnType)
        }
    }
}
