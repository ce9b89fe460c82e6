package com.cytavel.ads.widget.promotion.report

import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.reporter.ReportChain
import com.cytavel.ads.reporter.ReportRecord
import java.util.UUID

/**
 * All records from one instance share a random session uuid, so they group into a single load
 * session.
 */
class AdReporter {
    private val uuid = UUID.randomUUID().toString()
    private val reporter: ReportChain = ReportChain()

    fun reportStartLoad() {
        val report = ReportRecord(uuid)
            .recordTime("promotion_ads_start_load_time")
            .put3("ads_code", "0")
            .put3("ads_session", uuid)
            .put3("ads_type", "101")
        // Opens the chain with the start time, which later duration records are measured from.
        this.reporter.start(report)
    }

    fun reportMainImpid(adUnitId: String) {
        val report = ReportRecord(uuid)
            .put3("main_ads_impid", adUnitId)
            .put3("main_ads_code", "0")
        reporter.addRecord(report)
    }

    fun reportSecondImpid(adUnitId: String) {
        val report = ReportRecord(uuid)
            .put3("second_ads_impid", adUnitId)
            .put3("main_ads_code", "0")
        reporter.addRecord(report)
    }

    fun reportMainError(adUnitId: String, code: Int, msg: String) {
        val report = ReportRecord(uuid)
            .put3("main_ads_impid", adUnitId)
            .put3("main_ads_code", code.toString())
            .put3("main_ads_message", msg)
        reporter.addRecord(report)
    }

    fun reportSecondError(adUnitId: String, code: Int, msg: String) {
        val report = ReportRecord(uuid)
            .put3("second_ads_impid", adUnitId)
            .put3("second_ads_code", code.toString())
            .put3("second_ads_message", msg)
        reporter.addRecord(report)
    }

    /**
     * Ends the session: records the error, then finishes the duration and flushes.
     */
    fun reportError(code: Int, msg: String) {
        val report = ReportRecord(uuid)
            .put3("ads_code", code.toString())
            .put3("ads_message", msg)
        reporter.addRecord(report)
        reportTotalDuration()
    }

    /**
     * Success path ending the session; a null impid is reported as empty.
     */
    fun reportImpid(adSourcesBean: HBAdSourcesBean) {
        val report = ReportRecord(uuid)
            .put3("ads_impid", adSourcesBean.impid.orEmpty())
        reporter.addRecord(report)
        reportTotalDuration()
    }

    /**
     * Must run only once per session, since it finishes the duration and flushes the chain.
     */
    private fun reportTotalDuration() {
        val report = ReportRecord(uuid).calcDuration()
        this.reporter.finishDuration(report, "ads_total_during")
        this.reporter.flush()
    }
}
