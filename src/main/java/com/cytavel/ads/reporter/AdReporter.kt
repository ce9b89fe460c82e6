/*
 * Builds one report session per ad load. reportLoad opens the ReportChain with the request record,
 * and then reportSuccess or reportFailure adds an outcome record. Both outcome paths call
 * reportTotalDuration, which finishes "ads_total_during", flushes the chain and removes this
 * reporter from SplashReporterManager by sessionId. Subclasses supply only the ad type string.
 */
package com.cytavel.ads.reporter

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.platforms.buildThirdPartyParams
import java.util.UUID

abstract class AdReporter(private val creativeId: String, private val impid: String) {
    private val sink = ReportChain()

    abstract fun getAdType(): String
    /**
     * Random UUID made once per instance; it tags every record and is the key used to deregister
     * the reporter.
     */
    val sessionId = UUID.randomUUID().toString()

    fun reportLoad() {
        val r = ReportRecord(sessionId)
            .recordTime()
            .put("ads_type", getAdType())
            .put("ads_impid", impid)
            .put("ads_code", "0")
            .put("ads_load_type", "0")
            .put("ads_session", sessionId)
            .put("ads_banner_resource_id", creativeId)
        // 上报请求广告
        sink.start(r)
    }

    fun reportSuccess(creativeBean: HBAdCreativeBean) {
        val r = ReportRecord(sessionId)
            .recordTime()
            .putAll(buildThirdPartyParams(creativeBean))
        // 上报成功
        sink.addRecord(r)
        // 上报总耗时
        reportTotalDuration()
    }

    fun reportFailure(creativeBean: HBAdCreativeBean, code: Int, msg: String?) {
        val r = ReportRecord(sessionId)
            .recordTime()
            .putAll(buildThirdPartyParams(creativeBean))
            .put("ads_code", code.toString())
            .put("ads_message", msg ?: "")
        // 上报失败
        sink.addRecord(r)
        // 上报总耗时
        reportTotalDuration()
    }

    // 上报总耗时
    private fun reportTotalDuration() {
        val r = ReportRecord(sessionId)
            .recordTime()
        // 结束
        sink.finishDuration(r, "ads_total_during")
        sink.flush()
        SplashReporterManager.removeReporter(sessionId)
    }

}
