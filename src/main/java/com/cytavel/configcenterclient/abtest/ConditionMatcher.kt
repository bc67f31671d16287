/*
 * Contract for matchers that each evaluate one condition type and report a TweakValue.
 */
package com.cytavel.configcenterclient.abtest

/**
 * 圈选条件匹配器
 */
interface ConditionMatcher {

    fun match(condition: Any): TweakValue

    fun isValid(): Boolean

    fun getType(): String

}
