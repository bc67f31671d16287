package com.cytavel.magiccube.v2.js

import org.mozilla.javascript.ConsString
import org.mozilla.javascript.Context
import org.mozilla.javascript.NativeArray
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined
import org.mozilla.javascript.Wrapper

/**
 * The JavaScript runtime of the card engine, on Mozilla Rhino in interpreted mode (no bytecode
 * generation, so it runs on Android's runtime as on the JVM).
 */
class JsRuntime private constructor() {

    fun createContext(): JsContext = JsContext()

    companion object {
        fun createRuntime(): JsRuntime = JsRuntime()
    }
}

/**
 * One global scope; scripts run one at a time and globals they set stay for later scripts.
 */
class JsContext internal constructor() {

    private val scope: ScriptableObject = withContext { it.initStandardObjects() }

    /**
     * The result as a Java value: undefined gives null, numbers are Double, arrays Lists and
     * objects Maps.
     */
    fun executeScript(script: String, fileName: String): Any? = toJava(run(script, fileName))

    fun executeStringScript(script: String, fileName: String): String = Context.toString(run(script, fileName))

    fun executeIntegerScript(script: String, fileName: String): Int = Context.toNumber(run(script, fileName)).toInt()

    fun executeDoubleScript(script: String, fileName: String): Double = Context.toNumber(run(script, fileName))

    fun executeBooleanScript(script: String, fileName: String): Boolean = Context.toBoolean(run(script, fileName))

    @Synchronized
    private fun run(script: String, fileName: String): Any? =
        withContext { it.evaluateString(scope, script, fileName, 1, null) }

    private fun <T> withContext(block: (Context) -> T): T {
        val context = Context.enter()
        try {
            context.optimizationLevel = -1
            context.languageVersion = Context.VERSION_ES6
            return block(context)
        } finally {
            Context.exit()
        }
    }

    private fun toJava(value: Any?): Any? {
        return when (value) {
            null, is Undefined -> null
            is Wrapper -> value.unwrap()
            is ConsString -> value.toString()
            is NativeArray -> value.map { toJava(it) }
            is NativeObject -> LinkedHashMap<String, Any?>().also { map ->
                value.ids.forEach { id -> map[id.toString()] = toJava(value[id.toString()]) }
            }
            is Number -> value.toDouble()
            else -> value
        }
    }
}
