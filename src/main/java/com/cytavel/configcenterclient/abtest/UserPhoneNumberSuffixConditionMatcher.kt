/*
 * Matches when the string from the subclass's getSuffix ends with the condition string. A null
 * value gives false, and isValid requires the value to be non-empty.
 */
package com.cytavel.configcenterclient.abtest

import com.cytavel.configcenterclient.ConfigLogger

abstract class UserPhoneNumberSuffixConditionMatcher : ConditionMatcher {
    abstract fun getSuffix(): String?

    override fun match(condition: Any): TweakValue {
        assert(condition is String) { "手机号检验条件 必须是字符串类型" }

        val suffix = getSuffix()
        val matchResult = if (suffix != null) {
            // Example: a value of "13800001234" with the condition "34" matches, and an empty
            // condition matches any non-null value.
            suffix.endsWith(condition as String)
        } else {
            false
        }


        if (ConfigLogger.isDebug()) {
            ConfigLogger.v(
                "ConfigCenterManager",
                "condition is => $condition \n UserPhoneNumberSuffixConditionMatcher 结果 ->$matchResult"
            )
        }

        return TweakValue(matchResult, Tweak.Reason.CONDITION_MATCH)
    }

    override fun isValid(): Boolean {
        return !getSuffix().isNullOrEmpty()
    }

    override fun getType(): String {
        return "phoneNumberMatch"
    }

}
