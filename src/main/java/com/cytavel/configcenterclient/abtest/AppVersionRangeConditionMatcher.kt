/*
 * Decides whether the app's version lies inside an optional version range. Subclasses supply
 * getAppVersion, and match reads minVersion and maxVersion from a JSON object and checks the
 * version against each bound with compareVersions. A missing bound is skipped, and both bounds are
 * inclusive.
 */
package com.cytavel.configcenterclient.abtest

import com.cytavel.configcenterclient.ConfigLogger

/**
 * 可用版本区间条件匹配器
 *
 * 配置条件中type字段为:versionRange,并且value配置为
 * {
 *     "minVersion": "3.0.0",
 *     "maxVersion": "5.0.0"
 * }
 * 形式时以该对象为传入调用该匹配器
 */
abstract class AppVersionRangeConditionMatcher : ConditionMatcher {

    /**
     * Expected to be three dot-separated numeric groups, which match checks with an assert.
     */
    abstract fun getAppVersion(): String

    /**
     * 比较两个版本号
     *
     * @param version1 第一个版本号
     * @param version2 第二个版本号
     * @return -1 表示 version1 小于 version2；0 表示相等；1 表示 version1 大于 version2
     */
    fun compareVersions(version1: String, version2: String): Int {
        if (version1 == version2) {
            return 0
        }

        val v1Parts = version1.split(".")
        val v2Parts = version2.split(".")

        val minLength = minOf(v1Parts.size, v2Parts.size)

        for (i in 0 until minLength) {
            // Each part goes through toInt, so a non-numeric part throws NumberFormatException.
            // Example: 3.10.0 against 3.9.0 differs at index 1, and 10 - 9 > 0 gives 1, so the
            // comparison is numeric and not textual.
            val comparison = v1Parts[i].toInt() - v2Parts[i].toInt()
            if (comparison != 0) {
                return if (comparison > 0) 1 else -1
            }
        }

        // 共同部分相同时，较长版本号的剩余部分中有非零数字才算更大
        for (i in minLength until v1Parts.size) {
            // So 3.0 against 3.0.0 gives 0, while 3.0.1 against 3.0 gives 1.
            if (v1Parts[i].toInt() > 0) {
                return 1
            }
        }
        for (i in minLength until v2Parts.size) {
            if (v2Parts[i].toInt() > 0) {
                return -1
            }
        }
        return 0
    }

    override fun match(condition: Any): TweakValue {
        assert(condition is org.json.JSONObject)

        val appVersionSplit = getAppVersion().split(".")
        assert(appVersionSplit.size == 3) { "appVersionSplit 版本号必须是三组数字，且以 . 分隔" }

        condition as org.json.JSONObject

        val minVersion = condition.optString("minVersion", null)
        val maxVersion = condition.optString("maxVersion", null)


        // Example: app 4.2.0 with min 3.0.0 and max 5.0.0 matches, app 5.0.0 matches because the
        // max is inclusive, and app 5.0.1 fails the max check.
        val matchResult = (minVersion == null || compareVersions(getAppVersion(), minVersion) >= 0) &&
                (maxVersion == null || compareVersions(getAppVersion(), maxVersion) <= 0)

        if (ConfigLogger.isDebug()) {
            ConfigLogger.v(
                "ConfigCenterManager",
                "condition is => $condition,\n AppVersionRangeConditionMatcher 结果 ->$matchResult"
            )
        }

        return TweakValue(matchResult, Tweak.Reason.CONDITION_MATCH)
    }

    override fun isValid(): Boolean {
        return true
    }

    override fun getType(): String {
        return "versionRange"
    }

}
