/*
 * Turns a JSON strategy string into a string tweak by walking a chain of conditions. parseTweak
 * takes the "condition" object and passes it to parseCondition. parseCondition looks up a matcher
 * by propName through ConfigCenterManager, runs it on the "value" field, and recurses into "son"
 * after a true match. A missing matcher, an invalid matcher or a non-match each return the
 * caller's default value.
 */
package com.cytavel.configcenterclient.abtest

import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.configcenterclient.Logger
import org.json.JSONException
import org.json.JSONObject

/**
 *
 * @description 用于从json格式字符串中解析出tweak相关业务的对象 or 条件判断
 */
class TweakFactory {

    companion object {
        @Throws(JSONException::class)
        @JvmStatic
        fun parseTweak(json: String?, defaultValue: String): Tweak<String> {
            // Null or empty input returns the default with UN_EXCEPT_ERROR and skips parsing;
            // malformed JSON or a missing "condition" key throws JSONException.
            if (json.isNullOrEmpty()) {
                return StringTweak(defaultValue, Tweak.Reason.UN_EXCEPT_ERROR)
            }
            val rootJson = JSONObject(json)
            val strategyJson = rootJson.getJSONObject("condition")

            val tweakCache = parseCondition(strategyJson, defaultValue)
            // A boolean result means the chain ended on a test rather than a value, so the default
            // is returned with that test's reason.
            if (tweakCache.isBoolean()) {
                return StringTweak(defaultValue, tweakCache.reason)
            }
            return tweakCache.toStringTweak()
        }


        @Throws(JSONException::class)
        @JvmStatic
        fun parseCondition(jsonObject: JSONObject, defaultValue: Any): TweakCache {
            val propName = jsonObject.getString("propName")
            val hasSon = jsonObject.has("son")
            val configCenter = ConfigCenterManager.requireInstance()
            val conditionMatcher = configCenter.findMatcher(propName)
            // CONDITION_LACK covers two cases: no matcher is registered for propName, or the
            // client lacks the data the matcher needs.
            if (conditionMatcher == null) {
                return TweakCache(defaultValue, Tweak.Reason.CONDITION_LACK)
            }
            if (!conditionMatcher.isValid) {
                if (Logger.enabled) {
                    Logger.warn(
                        "ConfigCenterManager", ("实验条件 => ${propName}" + " ,由于客户端缺少实验参数，直接返回默认值，" +
                            "条件内容 => ${jsonObject.get("value")}")
                    )
                }
                return TweakCache(defaultValue, Tweak.Reason.CONDITION_LACK)
            }
            val conditionValue = jsonObject.get("value")
            val tweakCache = conditionMatcher.match(conditionValue)
            // Only a CONDITION_MATCH reason goes further. For example, a phone match that is true
            // and has a "son" hands the nested condition, perhaps a multipleABValue, the job of
            // choosing the value.
            if (tweakCache.reason == Tweak.Reason.CONDITION_MATCH) {
                if (hasSon && tweakCache.isTrue()) {
                    val son = jsonObject.getJSONObject("son")
                    return parseCondition(son, defaultValue)
                }
                return tweakCache
            }
            // For any other reason the matcher's reason is kept, but its value is replaced by the
            // default.
            tweakCache.value = defaultValue
            return tweakCache
        }
    }
}
