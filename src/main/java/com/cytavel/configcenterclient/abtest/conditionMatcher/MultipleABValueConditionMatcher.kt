/*
 * Splits traffic among up to four variants: match reads optional A, B and C objects that each
 * carry a percent, plus a fallback D. It draws one uniform number and returns the value of the
 * first band the number lands in, always as CONDITION_MATCH. The bands are cumulative, so the
 * percents act as shares rather than thresholds.
 */
package com.cytavel.configcenterclient.abtest.conditionMatcher

import com.cytavel.configcenterclient.abtest.ConditionMatcher
import com.cytavel.configcenterclient.abtest.Tweak
import com.cytavel.configcenterclient.abtest.TweakValue
import kotlin.random.Random
import org.json.JSONObject

/**
 * MultipleABValue 条件匹配器，按 A、B、C 的 percent 依次分配，其余落到 D
 */
internal class MultipleABValueConditionMatcher : ConditionMatcher {

    override fun match(condition: Any): TweakValue {
        assert(condition is JSONObject) { "MultipleABValue 的value配置不符合格式" }

        val jsonObjectA = (condition as JSONObject).optJSONObject("A")
        val jsonObjectB = condition.optJSONObject("B")
        val jsonObjectC = condition.optJSONObject("C")
        val jsonObjectD = condition.optJSONObject("D")//兜底

        // A missing object counts as percent 0, which makes its band empty. A missing percent key
        // inside a present object yields NaN, and every comparison against the NaN sums is false,
        // so the draw lands in D.
        val percentA = jsonObjectA?.optDouble("percent") ?: 0.0
        val percentB = jsonObjectB?.optDouble("percent") ?: 0.0
        val percentC = jsonObjectC?.optDouble("percent") ?: 0.0

        val random = Random.Default.nextFloat().toDouble()


        return when {
            random < percentA -> TweakValue(jsonObjectA?.optString("value") ?: "", Tweak.Reason.CONDITION_MATCH)
            // Example: with A 0.2, B 0.3 and C 0.1, a draw of 0.45 is below 0.5 and gives B, while
            // a draw of 0.7 is past 0.6 and gives D.
            random < percentA + percentB -> TweakValue(jsonObjectB?.optString("value") ?: "", Tweak.Reason.CONDITION_MATCH)
            random < percentA + percentB + percentC -> TweakValue(jsonObjectC?.optString("value") ?: "", Tweak.Reason.CONDITION_MATCH)
            else -> TweakValue(jsonObjectD?.optString("value") ?: "", Tweak.Reason.CONDITION_MATCH)
        }
    }

    override fun isValid(): Boolean {
        return true
    }

    override fun getType(): String {
        return "multipleABValue"
    }

}
