/*
 * Abstract "inCitys" matcher. Subclasses supply the current cityCode and cityName, and match
 * reports whether the condition's JSON array of strings contains the code alone or the code
 * followed by the name. When code and name are both empty, it returns false with CONDITION_LACK,
 * and isValid is false in the same case.
 */
package com.cytavel.configcenterclient.abtest

import com.cytavel.configcenterclient.Logger
import org.json.JSONArray

abstract class CityAdCodeConditionMatcher : ConditionMatcher {
    override fun match(condition: Any) : TweakCache {
        assert(condition is JSONArray)
        condition as JSONArray
        if(cityCode.isNullOrEmpty() && cityName.isNullOrEmpty()){
            return TweakCache(false,Tweak.Reason.CONDITION_LACK)
        }

        // With cityCode "C1" and cityName "N", an entry of "C1" or "C1N" matches.
        val result = containsCity(cityCode,condition) || containsCity(cityCode + cityName,condition)

        if(Logger.enabled){
            Logger.debug("ConfigCenterManager","condition is => $condition \n CityAdCodeConditionMatcher 结果 ->$result")
        }
        return TweakCache(result,Tweak.Reason.CONDITION_MATCH)
    }

    private fun containsCity(cityCode: String?, condition: JSONArray):Boolean{
        val length = condition.length()
        for(i in 0 until  length){
            // Entries are compared as exact strings, and getString throws if an index holds no
            // value.
            if(condition.getString(i) == cityCode){
                return true
            }
        }
        return false
    }

    override val key: String
        get() = "inCitys"
    override val isValid: Boolean
        get() = !(cityCode.isNullOrEmpty() && cityName.isNullOrEmpty())
    abstract val cityCode: String?
    abstract val cityName: String?
}
