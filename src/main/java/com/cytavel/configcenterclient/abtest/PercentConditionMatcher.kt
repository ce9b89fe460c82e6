/*
 * Random percentage condition. The condition's text is parsed as a fraction, and the condition
 * matches when a uniform draw in [0, 1) falls below it.
 */
package com.cytavel.configcenterclient.abtest

import com.cytavel.configcenterclient.Logger
import kotlin.random.Random

class PercentConditionMatcher : ConditionMatcher{

    override fun match(condition:Any):TweakCache{
        assert(condition is String)
        // "0.25" matches about one call in four. Each call draws again, so repeated calls can
        // differ, and non-numeric text throws NumberFormatException.
        val percent = condition.toString().toFloat()
        val nextFloat = Random.nextFloat()
        val result = nextFloat < percent

        if(Logger.enabled){
            Logger.debug("ConfigCenterManager","PercentConditionMatcher 分配结果 ->$result")
        }
        return TweakCache(result,Tweak.Reason.CONDITION_MATCH)
    }
    override val key: String
        get() = "percent"
    override val isValid: Boolean
        get() = true
}
