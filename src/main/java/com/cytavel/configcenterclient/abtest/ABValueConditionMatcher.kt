/*
 * Picks one of two configured variants at random: match expects a JSON object with A and B
 * entries, returns A's value when a uniform draw falls below A's percent and B's value otherwise,
 * and always reports CONDITION_MATCH.
 */
package com.cytavel.configcenterclient.abtest

import com.cytavel.configcenterclient.ConfigLogger
import kotlin.random.Random

/**
 * ABValue 条件匹配器
 */
internal class ABValueConditionMatcher : ConditionMatcher {

    override fun match(condition: Any): TweakValue {
        assert(condition is org.json.JSONObject) { "ABValue 的value配置不符合格式" }
        val jsonObjectA = (condition as org.json.JSONObject).getJSONObject("A")
        val jsonObjectB = condition.getJSONObject("B")

        val percentA = jsonObjectA.getDouble("percent")

        // nextFloat lies in [0, 1), so a percent of 0.3 gives A on about 30% of calls, 0 never
        // gives A, and 1 or more always does.
        val matchResult = if (Random.Default.nextFloat() < percentA) {
            // 满足条件，返回对应值
            jsonObjectA.getString("value")
        } else {
            // 兜底值
            jsonObjectB.getString("value")
        }

        if (ConfigLogger.isDebug()) {
            ConfigLogger.v(
                "ConfigCenterManager",
                "condition is => $condition \n ABValueConditionMatcher 结果 ->$matchResult"
            )
        }

        return TweakValue(matchResult, Tweak.Reason.CONDITION_MATCH)
    }

    override fun isValid(): Boolean {
        return true
    }

    override fun getType(): String {
        return "ABValue"
    }

}
