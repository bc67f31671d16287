/*
 * Swaps an object's field for a dynamic proxy so calls on it can be watched or blocked. hook reads
 * the field by reflection, wraps its current value in a proxy driven by SystemInvocationHandler
 * and writes the proxy back. Each call then goes to the listener first and, unless the listener
 * intercepts it, on to the original object; reflection failures are reported to the listener and
 * tracked through HiUBT.
 */
package com.cytavel.apm.matrix.battery

import com.cytavel.apm.matrix.battery.BatteryMetricManager.Companion.APM_BATTERY_EVENT
import com.cytavel.hiubt.HiUBT

import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.Arrays

object ProxyHook {
    /**
     * handleMethod receives the original object, not the proxy, as its first argument.
     */
    interface MethodCalledListener {
        /**
         * Called when a system service's method is called.
         *
         * @param proxy  origin object
         * @param method method in an interface, the origin method
         * @param args   method params
         * @return true if you want to intercept the origin method
         */
        fun handleMethod(proxy: Any?, method: Method?, args: Array<Any?>?): Boolean

        fun hookException(throwable: Exception)
    }

    /**
     * getDeclaredField only finds fields declared on obj's own class, not inherited ones, and the
     * proxy implements only the interfaces the value's class itself declares; a missing field or a
     * null field value throws here and leaves the field unchanged.
     */
    fun hook(obj: Any, fieldName: String, methodCalledListener: MethodCalledListener?) {
        val clazz: Class<*> = obj.javaClass
        try {
            val field = clazz.getDeclaredField(fieldName)
            field.isAccessible = true
            val originObject = field[obj]
            val proxiedObject = Proxy.newProxyInstance(
                originObject.javaClass.classLoader,
                originObject.javaClass.interfaces,
                SystemInvocationHandler(originObject, methodCalledListener)
            )
            field[obj] = proxiedObject
            field.isAccessible = false
        } catch (e: Exception) {
            methodCalledListener?.hookException(e)
            HiUBT.getInstance().track(APM_BATTERY_EVENT.apply {
                putBusinessInfo("class", obj.javaClass.simpleName)
                putBusinessInfo("field", fieldName)
                putBusinessInfo("error", e.toString())
            })
            e.printStackTrace()
        }
    }

    class SystemInvocationHandler(
        private val mOriginObject: Any?,
        private val mMethodCalledListener: MethodCalledListener?
    ) : InvocationHandler {

        override fun invoke(proxy: Any?, method: Method?, args: Array<Any?>?): Any? {
            try {
                // When the listener intercepts, the original is not called and null is returned,
                // which the proxy turns into a NullPointerException for methods with primitive
                // return types.
                if (mMethodCalledListener != null && mMethodCalledListener.handleMethod(
                        mOriginObject, method, args
                    )
                ) {
                    return null
                }
                return if (args == null) {
                    method?.invoke(mOriginObject)
                } else method?.invoke(mOriginObject, *Arrays.copyOf(args, args.size))
            } catch (e: InvocationTargetException) {
                // The target's own exception is recorded and then rethrown to the caller.
                HiUBT.getInstance().track(APM_BATTERY_EVENT.apply {
                    putBusinessInfo("class", mOriginObject?.javaClass?.simpleName)
                    putBusinessInfo("method", method?.name)
                    putBusinessInfo("error", e.message.toString())
                    putBusinessInfo("targetException", "${e.targetException}")
                })
                mMethodCalledListener?.hookException(e)
                e.printStackTrace()
                // Unwrapping makes callers see the target's own exception rather than the
                // reflective wrapper.
                throw e.targetException ?: e
            } catch (e: Exception) {
                HiUBT.getInstance().track(APM_BATTERY_EVENT.apply {
                    putBusinessInfo("class", mOriginObject?.javaClass?.simpleName)
                    putBusinessInfo("method", method?.name)
                    putBusinessInfo("error", e.message.toString())
                })
                mMethodCalledListener?.hookException(e)
                e.printStackTrace()
            }
            return null
        }


    }
}
