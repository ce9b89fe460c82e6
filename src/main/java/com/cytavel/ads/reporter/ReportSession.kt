/*
 * Collects the context of one splash load and sends it as a single tracking event. Setters store
 * the ad unit, page, trace id, extra parameters and creatives. Each of the three send methods
 * builds a map with code, message, trace and session ids and a JSON list of creatives, then
 * sendEvent adds shared fields and passes the map to the event tracker. Creative check states live
 * on the beans themselves, so they must be set before a send to appear in the JSON.
 */
package com.cytavel.ads.reporter

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.util.JsonUtils
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

class ReportSession(private val sessionId: String) {

    companion object {
        private const val CODE_ONE = 1
        private const val CODE_TWO = 2
        private const val CODE_THREE = 3
        private const val CODE_FOUR = 4
        private const val CODE_FIVE = 5
    }

    private var traceId: String? = null

    private var adUnitId: String? = null

    private var fromPageId: String = ""

    /**
     * This map is thread-safe, so putExtraParams needs no lock, unlike creatives.
     */
    private val extraParams by lazy {
        ConcurrentHashMap<String, String>()
    }

    /**
     * A set: adding a bean that is already present, judged by its equals and hashCode, still
     * leaves one entry.
     */
    private val creatives = HashSet<HBAdCreativeBean>()

    fun setAdUnitAndPage(adUnitId: String, fromPageId: String) {
        this.adUnitId = adUnitId
        this.fromPageId = fromPageId
    }

    fun putExtraParams(map: Map<String, String>?) {
        if (map.isNullOrEmpty()) return
        extraParams.putAll(map)
    }

    fun setTraceId(traceId: String?) {
        this.traceId = traceId
    }

    fun addCreatives(creatives: List<HBAdCreativeBean>?) {
        if (creatives.isNullOrEmpty()) return
        synchronized(this.creatives) {
            this.creatives.addAll(creatives)
        }
    }

    fun setCreativeCheckState(creativeBean: HBAdCreativeBean?, state: Int, message: String) {
        creativeBean?._localSplashCreativeCheckState = state
        creativeBean?._localSplashCreativeCheckStateMessage = message
    }

    /**
     * 开屏失败上报
     * code 为 20 时 ads_code 为 1，其他错误 ads_code 为 3
     */
    fun sendFailure(code: Int, message: String) {
        // Example: code 7 with message timeout gives ads_message "7 timeout" and ads_code "3".
        val map = HashMap<String, String>()
        map["ads_message"] = "$code $message"
        map["traceId"] = traceId ?: ""
        map["sessionId"] = sessionId
        map["ads_creatives"] = buildCreativesJson()

        if (code == 20) {
            map["ads_code"] = CODE_ONE.toString()
        } else {
            map["ads_code"] = CODE_THREE.toString()
        }
        sendEvent(map)
    }

    /**
     * 开屏错误上报，ads_code 为 2
     */
    fun sendError(message: String) {
        val map = HashMap<String, String>()
        map["ads_code"] = CODE_TWO.toString()
        map["ads_message"] = message
        map["traceId"] = traceId ?: ""
        map["sessionId"] = sessionId
        map["ads_creatives"] = buildCreativesJson()
        sendEvent(map)
    }

    fun sendSuccess() {
        val map = HashMap<String, String>()
        map["ads_code"] = "0"
        map["ads_message"] = "成功"
        map["traceId"] = traceId ?: ""
        map["sessionId"] = sessionId
        map["ads_creatives"] = buildCreativesJson()
        sendEvent(map)
    }

    /**
     * Extra parameters are added last, so a caller's key such as traceId replaces the built value.
     */
    private fun sendEvent(map: HashMap<String, String>) {
        map["ads_impid"] = adUnitId ?: ""
        map["ads_from_pageid"] = fromPageId
        map.putAll(extraParams)
        // The debug log is written only outside release mode, and the tracker call is skipped when
        // getEventTracker returns null.
        if (!AdsManager.instance.getAdsConfig().isReleaseMode()) {
            AdLog.debug("端侧开屏全链路2: ${JsonUtils.toJson(map)}", "HBAndroidMobileAds_Splash")
        }
        AdsManager.instance.getEventTracker()?.trackEvent(
            "apm_realtime_splash_full_chain",
            "market",
            map
        )
    }

    private fun buildCreativesJson(): String {
        // With no creatives this returns an empty string rather than "[]".
        if (creatives.isEmpty()) return ""
        return synchronized(creatives) {
            val array = JSONArray()
            for (bean in creatives) {
                // A bean that throws while its object is built is left out silently, and the rest
                // are still listed.
                try {
                    val obj = JSONObject()
                    obj.put("task_id", bean.tracker?.task_id ?: "")
                    obj.put("child_task_id", bean.tracker?.child_task_id ?: "")
                    obj.put("params", bean.tracker?.params ?: "")
                    obj.put("create_id", bean.id)
                    // This holds whatever setCreativeCheckState last wrote onto this bean.
                    obj.put("creative_code", bean._localSplashCreativeCheckState)
                    obj.put("creative_message", bean._localSplashCreativeCheckStateMessage)
                    obj.put("index", bean._localCreativeIndex)
                    obj.put("third_partner", bean.thirdPartner ?: "")
                    array.put(obj)
                } catch (e: Throwable) {
                }
            }
            array.toString()
        }
    }

}
