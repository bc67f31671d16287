package com.cytavel.magiccube.v2.js

/**
 * js引擎
 */
interface IJsEngine {

    /**
     * 脚本执行
     *
     * @param script 需执行的原始脚本
     */
    fun evaluate(script: String?): Any?

    fun release()

    /**
     * Runs the script and uses its result as a condition.
     */
    fun evaluateBoolean(script: String?): Boolean
}
