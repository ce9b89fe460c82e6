/*
 * Picks one of two configured string values at random for an A/B split. The condition object holds
 * "A" and "B" entries, and A's "percent" sets the chance of returning A's "value". Both branches
 * report CONDITION_MATCH.
 */
package com.cytavel.configcenterclient.abtest

import com.cytavel.configcenterclient.Logger
import kotlin.random.Random
import org.json.JSONObject

class ABValueConditionMatcher : ConditionMatcher{
    override fun match(condition: Any) : TweakCache {
        assert(condition is JSONObject){"ABValue 的value配置不符合格式"}
        condition as JSONObject
        // A missing "A" or "B" object throws JSONException before any random draw happens.
        val A = condition.getJSONObject("A")
        val B = condition.getJSONObject("B")

        val percent = A.getDouble("percent")
        // Random.nextFloat() falls in [0, 1), so a percent of 0.3 returns A on about 30% of calls,
        // 0 never returns A, and 1 or more always does.
        if (Random.nextFloat() < percent) {
            val result = A.getString("value")
            if(Logger.enabled){
                Logger.debug("ConfigCenterManager","condition is => $condition \n ABValueConditionMatcher 结果 ->$result")
            }
            return TweakCache(result,Tweak.Reason.CONDITION_MATCH)
        } else {
            val result = B.getString("value")
            if(Logger.enabled){
                Logger.debug("ConfigCenterManager","condition is => $condition \n ABValueConditionMatcher 结果 ->$result")
            }
            return TweakCache(result,Tweak.Reason.CONDITION_MATCH)
        }
    }

    override val key: String
        get() = "ABValue"
    override val isValid: Boolean
        get() = true
}
