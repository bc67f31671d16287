/*
 * Randomly admits a share of calls: match parses the condition string as a fraction and succeeds
 * when a uniform draw falls below it, always reporting CONDITION_MATCH.
 */
package com.cytavel.configcenterclient.abtest

import com.cytavel.configcenterclient.ConfigLogger
import kotlin.random.Random

/**
 * 百分比匹配器
 *
 *  条件为:
 * {
 *     "type": "percent",
 *     "value": "0.5"
 * }
 * 的条件，会生成一个 0 ~ 1 的随机数，如果这个随机数小于 value 的值，则条件匹配成功，否则条件匹配失败
 */
class PercentConditionMatcher : ConditionMatcher {

    override fun match(condition: Any): TweakValue {
        assert(condition is String)

        // toFloat throws NumberFormatException for non-numeric text. A value of "0" never matches,
        // and "1" always does because nextFloat stays below 1.
        val percentValue = condition.toString().toFloat()

        val matchResult = Random.Default.nextFloat() < percentValue
        if (ConfigLogger.isDebug()) {
            ConfigLogger.v("ConfigCenterManager", "PercentConditionMatcher 分配结果 ->$matchResult")
        }

        return TweakValue(matchResult, Tweak.Reason.CONDITION_MATCH)
    }

    override fun isValid(): Boolean {
        return true
    }

    override fun getType(): String {
        return "percent"
    }

}
