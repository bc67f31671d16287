/*
 * Tests ProxyHook.hook, which swaps an interface-typed field for a proxy that reports each call to
 * a listener. When the listener returns true it takes the call and the caller gets null; when it
 * returns false the original Impl answers. An exception thrown by the target goes to hookException
 * and still reaches the caller. Hooking a field that does not exist is also reported through
 * hookException.
 */
package com.cytavel.apm.matrix.battery

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import java.lang.reflect.Method

class ProxyHookTest {

    interface Greeter {
        fun greet(name: String): String?
    }

    class Impl : Greeter {
        /**
         * require throws IllegalArgumentException for an empty name, which the test uses to check
         * how exceptions are reported.
         */
        override fun greet(name: String): String = require(name.isNotEmpty()).let { "hi $name" }
    }

    class Holder {
        var greeter: Greeter = Impl()
    }

    @Test
    fun hookedFieldPassesCallsThroughUnlessTheListenerTakesThem() {
        val holder = Holder()
        val seen = mutableListOf<String>()
        val errors = mutableListOf<Exception>()
        ProxyHook.hook(holder, "greeter", object : ProxyHook.MethodCalledListener {
            override fun handleMethod(proxy: Any?, method: Method?, args: Array<Any?>?): Boolean {
                seen.add("${method?.name}(${args?.get(0)})")
                // True only for "block", so only that call is taken by the listener and returns
                // null.
                return args?.get(0) == "block"
            }

            override fun hookException(throwable: Exception) {
                errors.add(throwable)
            }
        })

        assertEquals("hi bob", holder.greeter.greet("bob"))
        assertNull(holder.greeter.greet("block"))
        // the target's exception is reported and reaches the caller
        assertThrows(IllegalArgumentException::class.java) { holder.greeter.greet("") }
        assertEquals(listOf("greet(bob)", "greet(block)", "greet()"), seen)
        assertEquals(1, errors.size)

        ProxyHook.hook(holder, "missing", object : ProxyHook.MethodCalledListener {
            override fun handleMethod(proxy: Any?, method: Method?, args: Array<Any?>?) = false
            override fun hookException(throwable: Exception) { errors.add(throwable) }
        })
        assertEquals(2, errors.size)
    }
}
