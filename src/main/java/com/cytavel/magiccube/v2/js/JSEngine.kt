/*
 * Runs scripts in one JsContext held by the companion, so every engine instance shares its globals
 * and state, and release leaves that context open.
 */
package com.cytavel.magiccube.v2.js

/**
 * js引擎默认使用的JS引擎
 */
class JSEngine : IJsEngine {
    /**
     * 脚本执行
     *
     * @param script 需执行的原始脚本
     */
    override fun evaluate(script: String?): Any? {
        // Blank scripts return false without touching the context.
        if (script.isNullOrBlank()) {
            return false
        }

        return context.executeScript(script, GLOBAL_SCRIPT_NAME)
    }

    override fun release() {
        // 共享的上下文在此不做释放
    }

    override fun evaluateBoolean(script: String?): Boolean {
        if (script.isNullOrBlank()) {
            return false
        }
        return context.executeBooleanScript(script, GLOBAL_SCRIPT_NAME)
    }

    companion object {
        const val GLOBAL_SCRIPT_NAME = "global.js"

        val context: JsContext = JsRuntime.createRuntime().createContext()
    }
}
