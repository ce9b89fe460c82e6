/*
 * Builds analytics records for one promotion load and feeds them to a ReportChain. reportStartLoad
 * starts the chain with a start timestamp and fixed codes. The main and second slot methods add
 * per-slot impids or errors. reportError or reportImpid then add the outcome, finish the total
 * duration and flush. All records of one instance share one session id.
 */
package com.cytavel.ads.widget.promotion.report

import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.reporter.ReportChain
import com.cytavel.ads.reporter.ReportRecord
import java.util.UUID

class AdReporter {
    /**
     * Generated once per instance and used both as every record's key and as the ads_session
     * value, so each instance forms one session.
     */
    private val uuid = UUID.randomUUID().toString()
    private val reporter: ReportChain = ReportChain()

    fun reportStartLoad() {
        val report = ReportRecord(uuid)
            .recordTime("promotion_ads_start_load_time")
            .put("ads_code", "0")
            .put("ads_session", uuid)
            .put("ads_type", "101")
        this.reporter.start(report)
    }

    fun reportMainImpid(adUnitId: String) {
        val report = ReportRecord(uuid)
            .put("main_ads_impid", adUnitId)
            .put("main_ads_code", "0")
        reporter.addRecord(report)
    }

    fun reportSecondImpid(adUnitId: String) {
        val report = ReportRecord(uuid)
            .put("second_ads_impid", adUnitId)
            .put("main_ads_code", "0")
        reporter.addRecord(report)
    }

    fun reportMainError(adUnitId: String, code: Int, msg: String) {
        val report = ReportRecord(uuid)
            .put("main_ads_impid", adUnitId)
            .put("main_ads_code", code.toString())
            .put("main_ads_message", msg)
        reporter.addRecord(report)
    }

    fun reportSecondError(adUnitId: String, code: Int, msg: String) {
        val report = ReportRecord(uuid)
            .put("second_ads_impid", adUnitId)
            .put("second_ads_code", code.toString())
            .put("second_ads_message", msg)
        reporter.addRecord(report)
    }

    fun reportError(code: Int, msg: String) {
        val report = ReportRecord(uuid)
            .put("ads_code", code.toString())
            .put("ads_message", msg)
        reporter.addRecord(report)
        reportTotalDuration()
    }

    fun reportImpid(adSourcesBean: HBAdSourcesBean) {
        val report = ReportRecord(uuid)
            .put("ads_impid", adSourcesBean.impid.orEmpty())
        reporter.addRecord(report)
        reportTotalDuration()
    }

    /**
     * Finishes the duration under "ads_total_during" and flushes the chain; runs after the final
     * outcome record in both reportError and reportImpid.
     */
    private fun reportTotalDuration() {
        val report = ReportRecord(uuid).recordTime()
        this.reporter.finishDuration(report, "ads_total_during")
        this.reporter.flush()
    }
}
