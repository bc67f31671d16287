/*
 * Wraps another IJsEngine so template expressions are unwrapped by Grammar before they run. Any
 * Throwable is logged and turned into a fallback value instead of propagating.
 */
package com.cytavel.magiccube.v2.js

import com.cytavel.magiccube.v2.ext.log
import com.cytavel.magiccube.v2.template.Grammar

/**
 * 给JS引擎添加模板表达式的解析
 */
class JSEngineTemplateWrapper(private val jsEngine: IJsEngine): IJsEngine {

    /**
     * 脚本执行
     *
     * @param script 需执行的原始脚本
     */
    override fun evaluate(script: String?): Any? {
        if (script.isNullOrBlank()) {
            return null
        }

        var result: Any? = null
        // Boolean expressions go through evaluateBoolean and fall back to false; all others call
        // the inner engine and fall back to null.
        if (Grammar.isBooleanExpression(script)) {
            try {
                result = evaluateBoolean(Grammar.extractExpression(script))
            } catch (e: Throwable) {
                log("exception: $script")
                e.printStackTrace()
                result = false
            }
        } else {
            result = try {
                jsEngine.evaluate(Grammar.extractExpression(script))
            } catch (e: Throwable) {
                log("exception: $script")
                e.printStackTrace()
                null
            }
        }

        return result
    }

    override fun release() {
        jsEngine.release()
    }

    override fun evaluateBoolean(script: String?): Boolean {
        return try {
            // Passes the script unchanged, so callers that reach this directly must supply an
            // already extracted expression.
            jsEngine.evaluateBoolean(script)
        } catch (e: Throwable) {
            log("exception: $script")
            e.printStackTrace()
            false
        }
    }
}
