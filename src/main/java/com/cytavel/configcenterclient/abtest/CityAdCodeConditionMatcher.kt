/*
 * Matches the user's location against a JSON array of code strings, with subclasses supplying the
 * ad code and the city code. match returns CONDITION_LACK when both codes are null or empty.
 * Otherwise it returns CONDITION_MATCH with whether the array holds the ad code alone or the ad
 * code followed by the city code. isValid applies the same both-empty test.
 */
package com.cytavel.configcenterclient.abtest

import com.cytavel.configcenterclient.ConfigLogger

/**
 * 用户所在城市区号匹配器
 *
 *  例如:
 * {
 *     "type": "inCitys",
 *     "value": ["10205"]
 * }
 * 则该配置将匹配城市区号为 10205 的城市
 */
abstract class CityAdCodeConditionMatcher : ConditionMatcher {
    abstract fun getCityCode(): String?

    /**
     * 所在城市的 adCode
     */
    abstract fun getAdCode(): String?

    private fun containsCode(code: String?, array: org.json.JSONArray): Boolean {
        // Uses ==, so a null code never equals an array element.
        for (i in 0 until array.length()) {
            if (array.getString(i) == code) {
                return true
            }
        }
        return false
    }

    override fun match(condition: Any): TweakValue {
        assert(condition is org.json.JSONArray)

        val jsonArray = condition as org.json.JSONArray
        // Only one code needs to be present. A null part is concatenated as empty text.
        val matchResult = if (!getAdCode().isNullOrEmpty() || !getCityCode().isNullOrEmpty()) {
            // 先匹配 adCode，再匹配 adCode 与 cityCode 拼接后的值
            containsCode(getAdCode(), jsonArray) || containsCode(getAdCode().orEmpty() + getCityCode().orEmpty(), jsonArray)
        } else {
            // The early return skips the debug log.
            return TweakValue(false, Tweak.Reason.CONDITION_LACK)
        }

        if (ConfigLogger.isDebug()) {
            ConfigLogger.v(
                "ConfigCenterManager",
                "condition is => $condition \n CityAdCodeConditionMatcher 结果 ->$matchResult"
            )
        }

        return TweakValue(matchResult, Tweak.Reason.CONDITION_MATCH)
    }

    override fun isValid(): Boolean {
        return !getAdCode().isNullOrEmpty() || !getCityCode().isNullOrEmpty()
    }

    override fun getType(): String {
        return "inCitys"
    }

}
