/*
 * Resolves A/B switches and string values for one module from the JSON text that the preference
 * reader holds under each key. For boolean switches the "state" field is read first: a fixed true
 * or false state wins, then a user GUID white list is checked, and for the cache state a condition
 * is evaluated and saved through the shared repository together with an md5 of the raw text.
 * Boolean results also go into an in-process map, which is read only once ConfigCenterManager
 * reports ready. Incremental tweaks add a persistent SharedPreferences flag on top of
 * getBooleanTweak.
 */
package com.cytavel.configcenterclient.abtest

import android.content.Context
import com.cytavel.configcenterclient.AbTestRegistry
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.configcenterclient.DebugUtils
import com.cytavel.configcenterclient.Logger
import com.cytavel.configcenterclient.PreferenceReader
import com.cytavel.configcenterclient.UserGuidManager
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

internal class AbTweaksImpl(
    private val context: Context,
    private val moduleCode: String,
    private val accessor: PreferenceReader
) : AbTestRegistry {

    /**
     * Maps keyCode to the last boolean tweak computed here. String tweaks are not kept in this
     * map.
     */
    val memoryCache = ConcurrentHashMap<String,Tweak<Boolean>>()

    override fun getBooleanTweak(keyCode: String, fallback: Boolean): Tweak<Boolean> {
        // A stored entry is returned only while isReady() is true. Otherwise the tweak is
        // recomputed and replaces the entry, and this also happens for CONDITION_LACK fallback
        // results.
        if( memoryCache[keyCode] != null && ConfigCenterManager.isReady()){
            return memoryCache[keyCode]!!
        }
        return fetchBooleanTweak(keyCode, fallback).also {
            memoryCache[keyCode] = it
        }
    }

    override fun getStringTweak(keyCode: String, defaultValue: String): Tweak<String> {
        DebugUtils.warnMainThreadKey("AbTweaksImpl.getStringTweak", keyCode)

        // A missing key returns the default with CONDITION_LACK and never reaches the repository.
        val originalResult = accessor.getString(keyCode, null) ?: return StringTweak(defaultValue,Tweak.Reason.CONDITION_LACK)
        // The repository is asked for a result saved earlier for this module, key and raw text.
        // Any non-empty answer is returned as a match.
        val localResult = ConfigCenterManager.abTest.repository.computeCachedResult(moduleCode, keyCode, originalResult)

        if (!localResult.isNullOrEmpty()) {
            Logger.info(TAG,"getStringTweak 从缓存中获取结果${localResult}")
            return TweakCache(localResult,Tweak.Reason.CONDITION_MATCH).toStringTweak()
        }

        // Only a CONDITION_MATCH result is saved, keyed by the md5 of the raw text, so default
        // values are not persisted here.
        val result = TweakFactory.parseTweak(originalResult, defaultValue)
        if(result.reason == Tweak.Reason.CONDITION_MATCH){
            ConfigCenterManager.abTest.repository.saveCalculatedResult(moduleCode,keyCode, DebugUtils.md5(originalResult),result.value)
        }
        Logger.info(TAG,"getStringTweak ${keyCode}  result ${localResult}")
        return result
    }

    private fun fetchBooleanTweak(keyCode: String,fallback:Boolean):Tweak<Boolean>{
        val originalResult = accessor.getString(keyCode, null)

        // A missing key gives the caller's fallback with CONDITION_LACK.
        if(originalResult == null){
            return BooleanTweak(fallback,Tweak.Reason.CONDITION_LACK)
        }
        // Empty text is handled before parsing, because JSONObject("") would throw. The tweak
        // reads back the fallback with CONDITION_LACK.
        if(originalResult.isEmpty()){
            return object : Tweak<Boolean> {
                override val reason: Tweak.Reason
                    get() = Tweak.Reason.CONDITION_LACK
                override val value: Boolean
                    get() = fallback
            }
        }

        DebugUtils.warnMainThreadKey("AbTweaksImpl.getBooleanTweak", keyCode)

        // Malformed JSON throws JSONException. "state" must read as an integer such as "1", or
        // toInt throws NumberFormatException.
        val jsonObject = JSONObject(originalResult)
        val scene = jsonObject.getString("state").toInt()
        // 在线配置的开关的最高优先级 如果判断现在是固定false就直接给false 如果是常量true 直接给true
        if (FALSE_STATE == scene) {
            return BooleanTweak(false,Tweak.Reason.CONDITION_MATCH)
        } else if (TRUE_STATE == scene) {
            return BooleanTweak(true,Tweak.Reason.CONDITION_MATCH)
        }else{
            // The white list is checked for every other state. For example, a listed user with
            // state 5 still gets true, while an unlisted user falls through to the unknown-state
            // branch below.
            val whiteResult = matchWhiteList(originalResult)
            if(whiteResult != null){
                return whiteResult
            }
        }
        // 然后判断另外的情况
        if (CACHE_STATE == scene) {
            val localResult = ConfigCenterManager.abTest.repository.computeCachedResult(moduleCode, keyCode, originalResult)
            if(!localResult.isNullOrEmpty()){
                Logger.info("getBooleanTweak","从缓存中获取${keyCode}的结果${localResult}")
                return TweakCache(localResult,Tweak.Reason.CONDITION_MATCH).toBooleanTweak()
            }
            val condition = jsonObject.getJSONObject("condition")
            val result = TweakFactory.parseCondition(condition,fallback).toBooleanTweak()

            // A matched result is saved as the text "true" or "false". On the cached path,
            // toBooleanTweak reads it back by comparing it with "true".
            if(result.reason == Tweak.Reason.CONDITION_MATCH){
                ConfigCenterManager.abTest.repository.saveCalculatedResult(moduleCode,keyCode, DebugUtils.md5(originalResult),result.value.toString())
            }
            return result
        } else {
            // Any unknown state, such as 0 or 3, gives false with UN_EXCEPT_ERROR, and the
            // caller's fallback is ignored.
            return BooleanTweak(false,Tweak.Reason.UN_EXCEPT_ERROR)
        }
    }

    override fun getIncrementalTweak(
        keyCode: String,
        moduleCode: String,
        incrementalKeyCode: String,
        fallback: Boolean
    ): Tweak<Boolean> {
        /**
         * 对于增量同步来说 触礁结束后 本地开关就不会在发生变化
         */
        val config = ConfigCenterManager.abTest.getModuleConfig(moduleCode)
        // The switch is read from the module config with false as its default.
        val incrementalSwitchValue = config.getBoolean(incrementalKeyCode, false)
        // hasIncrementalCache returns the stored boolean, so a flag stored as false behaves like
        // no entry. With a stored true and the switch on, the result is true without reading the
        // config at all.
        if(hasIncrementalCache(moduleCode,keyCode)){
            if(incrementalSwitchValue!!){
                // 如果原来判断过为true且增量开关打开 那么永久保持true
                return TweakCache(true,Tweak.Reason.CONDITION_MATCH).toBooleanTweak()
            }else{
                // 增量开关关闭时 需要重新判断一次
                val result = getBooleanTweak( keyCode, fallback)
                // Only matched results are written, so a fallback never becomes the stored flag,
                // and a matched false overwrites an earlier true.
                if(result.isMatched){
                    writeIncrementalCache(moduleCode,keyCode,result.value)
                }
                return result
            }
        }else{
            // 直接判断 命中条件时写入永久Cache
            val result = getBooleanTweak( keyCode, fallback)
            if(result.isMatched){
                writeIncrementalCache(moduleCode,keyCode,result.value)
            }
            return result
        }
    }

    private fun hasIncrementalCache(moduleCode:String,keyCode: String):Boolean{
        // Flags are keyed as "module:key", e.g. module "home" with key "tab" gives "home:tab".
        return readIncrementalCache("$moduleCode:$keyCode")
    }

    private fun writeIncrementalCache(moduleCode: String,keyCode: String,value:Boolean){
        putIncrementalCache("$moduleCode:$keyCode",value)
    }

    private fun readIncrementalCache(key:String):Boolean{
        // Reads and writes share one private preferences file.
        return context.getSharedPreferences("config_center_ab_incremental_cache", Context.MODE_PRIVATE)
            .getBoolean(key,false)
    }

    private fun putIncrementalCache(key:String,value:Boolean){
        context.getSharedPreferences("config_center_ab_incremental_cache", Context.MODE_PRIVATE)
            .edit().putBoolean(key,value).apply()
    }

    private fun matchWhiteList(originalResult:String): BooleanTweak?{
        // The raw text is parsed again here. optJSONArray yields null when "whiteList" is absent,
        // and in that case null is returned.
        val whiteListResult = JSONObject(originalResult).optJSONArray("whiteList")

        if(whiteListResult != null && whiteListResult.length() > 0){
            val length = whiteListResult.length()

            for (i in 0 until length) {
                // Each entry is cast to String, so a non-string entry throws ClassCastException.
                val value = whiteListResult.get(i) as String
                val userGuid = UserGuidManager.getUserGuid()
                // A null GUID never matches, so only an exact GUID match returns true, and null is
                // returned when nothing matches.
                if(userGuid != null && userGuid == value){
                    return BooleanTweak(true,Tweak.Reason.CONDITION_MATCH)
                }
            }
        }
        return null
    }

    companion object {
        val TAG = "AbTweaksImpl"
    }

}
