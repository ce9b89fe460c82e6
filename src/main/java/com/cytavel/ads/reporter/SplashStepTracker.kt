/*
 * Sends splash-ad step-point events under the single event name "apm_ads_splash_steps_point"
 * through AdsManager's tracking listener; if no listener is set, nothing is sent. reportStepPoint
 * sends a small map on the caller's thread. reportSplashLoad (code 106) and reportSplashRender
 * (code 107) each build a larger map inside a new IO-dispatcher coroutine. reportSplashLoad
 * serializes the creative list to a JSON string before launching, so the coroutine works only with
 * plain values.
 */
package com.cytavel.ads.reporter

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.ext.ExtConfigHolder
import com.cytavel.ads.platforms.buildTrackerParams
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.util.AppHelper
import com.cytavel.ads.util.JsonUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.util.HashMap

/**
 *    开屏步骤点
 */
object SplashStepTracker{

    private const val TRACKER_NAME = "SplashStepTrackers"

    private const val STEPS_EVENT = "apm_ads_splash_steps_point"

    private const val CODE_LOAD_DONE = 106
    private const val CODE_TOTAL_DONE = 107

    const val CODE_SUCCESS = 100

    /**
     * Re-read on every access from AppHelper.isDeviceCompatible on the application; it is reported
     * as "app_has_foreground" with "1" or "0".
     */
    private val isForeground: Boolean
        get() {
            return AppHelper.isDeviceCompatible(AdsManager.application)
        }

    /**
     * 开屏步骤点追踪
     */
    fun reportStepPoint(statusCode: Int, msg: String, adUnitID: String, isSingleStep: Boolean = false) {
        val params = HashMap<String, String>()
        params["ads_message"] = msg
        params["ads_code"] = statusCode.toString()
        params["ads_impid"] = adUnitID
        AdsManager.instance.trackingListener?.trackEvent(STEPS_EVENT, "market", params)
    }


    /**
     * 开屏请求耗时统计  步骤点 106
     */
    fun reportSplashLoad(loadDuration: Long, cacheDuration: Long, adUnitId: String, statusCode: Int, responseMsg: String,
                         sessionID: String, hasContents: Boolean, jsonDuration: Long, splashBean: HBAdSourcesBean?) {

        // Built on the caller's thread, before the coroutine starts.
        val creatives = buildCreativesInfo(splashBean)

        // A fresh scope is created and not kept, so nothing here can cancel the launched work.
        CoroutineScope(SupervisorJob().plus(Dispatchers.IO)).launch {
            val map = HashMap<String, String>()
            map["response_code"] = statusCode.toString()
            map["ads_message"] = responseMsg
            map["ads_code"] = "106"
            map["ads_impid"] = adUnitId
            // The total is load plus cache time, so 800 and 150 give "950"; the same key is
            // written again below with the same value.
            map["ads_total_during"] = (loadDuration + cacheDuration).toString()
            map["load_duration"] = loadDuration.toString()
            map["cache_duration"] = cacheDuration.toString()
            map["tojson_duration"] = jsonDuration.toString()
            val isAppHasForeground = if (isForeground) "1" else "0"
            map["app_has_foreground"] = isAppHasForeground
            map["has_contents"] = if (hasContents) "1" else "0"
            map["use_splash_action"] = if (ExtConfigHolder.AdsConfig.isUseSplashAction()) "1" else "0"
            map["ads_total_during"] = (loadDuration + cacheDuration).toString()
            map["creatives_info"] = creatives
            map["ads_session"] = sessionID
            AdsManager.instance.trackingListener?.trackEvent(STEPS_EVENT, "market", map)
            if (!AdsManager.instance.isDebugEnabled()) {
                AdLog.d("开屏请求耗时：$loadDuration 缓存耗时: $cacheDuration ,json序列化耗时: $jsonDuration appHasForeground: $isAppHasForeground", "HBAndroidMobileAds_Splash")
                AdLog.d("开屏请求: " + JsonUtils.toJsonSafe(map), "HBAndroidMobileAds_Splash")
            }
        }
    }

    /**
     * eg：在无预渲染和有预渲染情况下分别统计
     * 无预渲染：下载创意和按钮资源总耗时
     * 有预渲染：预渲染耗时+下载首帧创意和按钮资源总耗时
     *
     */
    fun reportSplashRender(totalDuration: Long, adUnitId: String, creativeBean: HBAdCreativeBean, sessionID: String, preloadDuration: Long, isPreloadRender: Boolean) {
        CoroutineScope(SupervisorJob().plus(Dispatchers.IO)).launch {
            val map = HashMap<String, String>()
            map["ads_message"] = ""
            map["ads_code"] = "107"
            map["ads_impid"] = adUnitId
            map["ads_total_during"] = totalDuration.toString()
            map["ads_session"] = sessionID
            map["app_has_foreground"] = if (isForeground) "1" else "0"
            // "video_preload" is added only for preload renders, while "video_preload_during" is
            // always sent, even when the caller passes a preload duration without preloading.
            if (isPreloadRender) {
                map["video_preload"] = "1"
                AdLog.d("预渲染视频耗时:$preloadDuration 总耗时:$totalDuration", "HBAndroidMobileAds_Splash")
            } else {
                AdLog.d("下载首帧创意和按钮资源总耗时: $totalDuration", "HBAndroidMobileAds_Splash")
            }
            map["video_preload_during"] = preloadDuration.toString()
            // Added last, so any tracker keys that match the keys set above replace them.
            map.putAll(buildTrackerParams(creativeBean))
            AdsManager.instance.trackingListener?.trackEvent(STEPS_EVENT, "market", map)
        }
    }

    /**
     * Turns each creative into a JSON object of tracker ids, creative id, local index and third
     * partner, and joins them into a JSON array string; two creatives give "[{...},{...}]".
     */
    private fun buildCreativesInfo(splashBean: HBAdSourcesBean?): String {
        val array = JSONArray()
        try {
            // Works on a copy of the creative collection; a null bean, a null list or an empty
            // list returns "" rather than "[]".
            val list: List<HBAdCreativeBean>? = splashBean?.creative?.toMutableList()
            if (list.isNullOrEmpty()) {
                return ""
            }
            for (bean in list) {
                // A creative that throws is left out and the loop moves on to the next one.
                try {
                    val item = JSONObject().apply {
                        put("task_id", bean.tracker?.task_id ?: "")
                        put("child_task_id", bean.tracker?.child_task_id ?: "")
                        put("params", bean.tracker?.params ?: "")
                        put("create_id", bean.id)
                        put("index", bean._localCreativeIndex)
                        put("third_partner", bean.thirdPartner ?: "")
                    }
                    array.put(item)
                } catch (t: Throwable) {
                }
            }

        } catch (t: Throwable) {
            // The outer catch prints the stack trace and still returns the array of items
            // collected before the failure.
            t.printStackTrace()
        }
        return array.toString()
    }


}
