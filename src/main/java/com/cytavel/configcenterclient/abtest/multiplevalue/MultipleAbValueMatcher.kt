/*
 * Chooses one of up to four configured values at random, weighted by each branch's percent. It
 * always reports CONDITION_MATCH, so TweakFactory keeps the chosen value, and it is valid in every
 * case.
 */
package com.cytavel.configcenterclient.abtest.multiplevalue

import com.cytavel.configcenterclient.abtest.ConditionMatcher
import com.cytavel.configcenterclient.abtest.Tweak
import com.cytavel.configcenterclient.abtest.TweakCache
import org.json.JSONObject
import kotlin.random.Random

class MultipleAbValueMatcher : ConditionMatcher {
    override val key: String = "multipleABValue"

    override fun match(condition: Any): TweakCache {
        assert(condition is JSONObject) { "MultipleABValue 的value配置不符合格式" }
        val jsonObject = condition as JSONObject
        val aObject = jsonObject.optJSONObject("A")
        val bObject = jsonObject.optJSONObject("B")
        val cObject = jsonObject.optJSONObject("C")
        val dObject = jsonObject.optJSONObject("D")

        // Percents are compared against a draw from 0 up to but not including 1, so they are
        // fractions. A missing branch or percent counts as 0, and D has no percent of its own
        // because it takes whatever remains.
        val aValue = aObject?.optDouble("percent", 0.0) ?: 0.0
        val bValue = bObject?.optDouble("percent", 0.0) ?: 0.0
        val cValue = cObject?.optDouble("percent", 0.0) ?: 0.0
        val randomValue = Random.nextFloat().toDouble()
        // The thresholds are cumulative. With A=0.2, B=0.3 and C=0.1, a draw of 0.45 is below 0.5,
        // so B wins, while a draw of 0.7 falls through to D. A branch without a "value" yields an
        // empty string.
        return when {
            randomValue < aValue -> TweakCache(aObject?.optString("value") ?: "", Tweak.Reason.CONDITION_MATCH)
            randomValue < (aValue + bValue) -> TweakCache(
                bObject?.optString("value") ?: "", Tweak.Reason.CONDITION_MATCH
            )
            randomValue < (aValue + bValue + cValue) -> TweakCache(
                cObject?.optString("value") ?: "", Tweak.Reason.CONDITION_MATCH
            )
            else -> TweakCache(dObject?.optString("value") ?: "", Tweak.Reason.CONDITION_MATCH)
        }
    }

    override val isValid: Boolean = true
}
