/*
 * Checks whether the user's phone number suffix, supplied by a subclass, ends with the condition
 * string. The matcher is valid only when that suffix is non-empty. Every result carries
 * CONDITION_MATCH, even when the result is false.
 */
package com.cytavel.configcenterclient.abtest

import com.cytavel.configcenterclient.Logger

abstract class PhoneNumberConditionMatcher : ConditionMatcher {

    override val key: String = "phoneNumberMatch"

    abstract fun getPhoneNumberSuffix(): String?
    override val isValid: Boolean
        get() = !getPhoneNumberSuffix().isNullOrEmpty()

    override fun match(condition: Any): TweakCache {
        assert(condition is String) { "手机号检验条件 必须是字符串类型" }
        // A condition that is not a String makes this cast throw ClassCastException.
        val conditionStr = condition as String
        // A suffix of "1234" with condition "34" gives true, and a null suffix gives false.
        val result = getPhoneNumberSuffix()?.endsWith(conditionStr) ?: false
        if (Logger.enabled) {
            Logger.debug(
                "ConfigCenterManager", "condition is => " + condition
                    + " \n UserPhoneNumberSuffixConditionMatcher 结果 ->" + result
            )
        }
        return TweakCache(result, Tweak.Reason.CONDITION_MATCH)
    }
}
