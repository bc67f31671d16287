// Stand-in for Ariver's extension mechanism (com.alibaba.ariver.kernel.api.extension), part of the mPaaS mini
// program engine no public registry serves: a point made for an interface calls every extension registered
// for it with Mriver.registerPoint (one instance per extension class), in registration order.
package com.alibaba.ariver.kernel.api.extension

import com.mpaas.mriver.api.integration.Mriver
import java.lang.reflect.Proxy

interface Extension {
    fun onInitialized()
    fun onFinalized()
}

class ExtensionPoint<T : Any> private constructor(private val type: Class<T>) {
    private var node: Any? = null

    fun node(node: Any?): ExtensionPoint<T> {
        this.node = node
        return this
    }

    fun create(): T {
        val targets = Mriver.points.filterValues { type.name in it }.keys.mapNotNull { instance(it) }
        return type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            var result: Any? = null
            for (target in targets) {
                if (method.declaringClass.isInstance(target)) result = method.invoke(target, *(args ?: emptyArray()))
            }
            result
        })
    }

    companion object {
        private val instances = mutableMapOf<String, Any>()

        @JvmStatic
        fun <T : Any> `as`(type: Class<T>) = ExtensionPoint(type)

        @Synchronized
        private fun instance(name: String): Any? = instances[name] ?: try {
            Class.forName(name).getDeclaredConstructor().newInstance().also {
                instances[name] = it
                (it as? Extension)?.onInitialized()
            }
        } catch (e: ReflectiveOperationException) {
            null
        }
    }
}
