/*
 * Reads A/B-test results from AbTestManager and turns their string version arguments into typed
 * flags and numbers for the recommendation features. Most readers query the cached result
 * synchronously and fall back to defaults when an argument is missing or not an integer. The
 * self-recommend grey state is the exception: subscribeCityCodeHit fills selfRecGreyPair from a
 * callback, and until that happens getSelfRecGreyState reads the cache on every call.
 */
package com.cytavel.recommend.spotstatus

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.cytavel.abtest.core.AbTestManager
import com.cytavel.mapbundle.LocationManager
import com.cytavel.publicbundle.logger.AppLogger

object RecommendAbTestConfig {
    private const val TAG = "map-hl-recommend"

    fun getVersionTag(context: Context): String {
        val cityCodeABTestResult =
            AbTestManager.getInstance().getABTestCacheResultWithId(context, "202205301731276195", "202205301731283941")
        val result =
            cityCodeABTestResult.versionArgs?.get("abType")
                ?.toIntOrNull() ?: 14
        // Applies a floor of 14: abType 12 gives "V14", 20 gives "V20", and a missing or
        // non-numeric value gives "V14".
        return "V" + (if (result >= 14) result else 14)
    }

    // 自推 self recommend grey
    var selfRecGreyPair: Pair<Boolean, Int>? = null

    var recommendFlag: Boolean = false

    fun getSelfRecGrey(context: Context): Pair<Boolean, Int> {
        return getSelfRecGreyState(context)
    }

    fun getSelfRecGreyState(context: Context): Pair<Boolean, Int> {
        // The pair stored by the subscription wins; otherwise the cache is re-read on each call
        // and the result is not stored.
        return selfRecGreyPair ?: fetchSelfRecGrey(context)
    }

    fun subscribeCityCodeHit() {
        // Sends the current city code under hit_citycode; the callback then overwrites any earlier
        // selfRecGreyPair.
        AbTestManager.getInstance().getAbTestResult("202307241128031219", "202307241128035394", layerExtra = mutableMapOf("hit_citycode" to getCurrentCityCode())
        ) {
            val isGreyOpened = it.versionArgs?.get("isOpen")?.toIntOrNull() == 1
            // spotCount defaults to 3 when absent or non-numeric, the same default that
            // fetchSelfRecGrey uses.
            val spotCount = it.versionArgs?.get("spotCount")?.toIntOrNull() ?: 3
            selfRecGreyPair =
                Pair(isGreyOpened, spotCount)
        }
    }

    private fun fetchSelfRecGrey(context: Context): Pair<Boolean, Int> {
        val bth =
            AbTestManager.getInstance().getABTestCacheResultWithId(context, "202307241128031219", "202307241128035394")
        val isGreyOpened = bth.versionArgs?.get("isOpen")?.toIntOrNull() == 1
        val spotCount = bth.versionArgs?.get("spotCount")?.toIntOrNull() ?: 3
        Log.d(TAG, "selfRecGrey = $isGreyOpened")
        return Pair(isGreyOpened, spotCount)
    }

    private fun getCurrentCityCode(): String {
        // Falls back to the reverse-geocoded city code when the last city code is null or empty.
        var cityCode = LocationManager.getInstance().getLastCityCode();
        if (TextUtils.isEmpty(cityCode)) {
            cityCode = LocationManager.getInstance().getRegeocodeCityCode();
        }
        return cityCode
    }

    // 远程配置生活服务推荐、自推荐取海内外poi阈值-米、下单时间再搜阈值（分钟）
    fun getDistanceAndTimeConfig(context: Context): Triple<Boolean, Int, Int> {
        // tips: 远程配置实验AB号
        val result = AbTestManager.getInstance().getABTestCacheResultWithId(context, "202310302058353258", "202310302058357182")
        // Only an open value of 2 turns the feature on, and the default is 1, so a missing
        // argument means off. Distance and time default to 0.
        val openFlag = result.versionArgs?.get("open")?.toIntOrNull() ?: 1
        val distance = result.versionArgs?.get("distance")?.toIntOrNull() ?: 0
        val time = result.versionArgs?.get("time")?.toIntOrNull() ?: 0
        return Triple(openFlag == 2, distance, time)
    }

    fun isHitchRecEnabled(context: Context): Boolean {
        val result = AbTestManager.getInstance().getABTestCacheResultWithId(context, "202310131420300795", "202310131420398756")

        val isOpen = result.versionArgs?.get("isOpen")
        Log.d(TAG, "isUseNewHLRecInHitch = $isOpen")
        // Any value other than the integer 1, including an absent one, yields false.
        return isOpen?.toIntOrNull() == 1
    }

    // 海内外插屏优化组
    fun isOptimizeHLRecEnabled(context: Context): Boolean {
        val result = AbTestManager.getInstance().getABTestCacheResultWithId(context, "202312041915585599", "202312041916122030")

        val isOpen = result.versionArgs?.get("isOpen")
        Log.d(TAG, "isOptimizeHLRec = $isOpen")
        return isOpen?.toIntOrNull() == 1
    }

    // 生活服务是否需要预拉取起点凭证
    fun isStartPosPreloadEnabled(context: Context): Boolean {
        // Any exception from the lookup is printed and treated as disabled.
        return try {
            val result = AbTestManager.getInstance().getABTestCacheResultWithId(context, "202401121726159039", "202401121726162318")

            val isOpen = result.versionArgs?.get("isOpen")?.toIntOrNull()
            AppLogger.log(TAG, "StartPos preload = $isOpen")

            isOpen == 1
        } catch (exp: Exception) {
            exp.printStackTrace()
            false
        }
    }

    /**
     * 生活服务定位开关
     * @param context context
     */
    fun isRecEnabled(context: Context): Boolean {
        //基础-定位服务开关
        val result = AbTestManager.getInstance().getABTestCacheResultWithId(context, "202309221126232421", "202309221126219966")
        // An absent or non-numeric isOpen defaults to 0, which means off.
        val isOpen = result.versionArgs?.get("isOpen")?.toIntOrNull() ?: 0
        return isOpen == 1
    }
}
