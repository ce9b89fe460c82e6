/*
 * Collects the records of one session. start sets the reference record and clears old history, and
 * the other calls append records, some after computing a duration. flush merges every record's
 * data into one map and sends it. All public methods lock on the chain, so reports from different
 * threads append in a single order.
 */
package com.cytavel.ads.reporter

import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.util.JsonUtils
import java.util.LinkedList

class ReportChain {

    private var current: ReportRecord? = null
    private val history = LinkedList<ReportRecord>()

    @Synchronized
    fun hasCurrent(): Boolean {
        return current != null
    }

    @Synchronized
    fun start(sessionInfo: ReportRecord) {
        current = sessionInfo
        history.clear()
        appendRecord(sessionInfo)
    }

    @Synchronized
    fun finishDuration(sessionInfo: ReportRecord, calcDurationKey: String) {
        val cur = current
        if (cur == null) {
            return
        }
        sessionInfo.calcDuration(cur, calcDurationKey)
        appendRecord(sessionInfo)

    }

    @Synchronized
    fun finishNode(sessionInfo: ReportRecord, nodeID: String, calcDurationKey: String) {
        //找到nodeID对应的上一条上报, 然后计算耗时
        val findRecord = this.history.find { it.nodeId == nodeID } ?: return
        sessionInfo.calcDuration(findRecord, calcDurationKey)
        appendRecord(sessionInfo)
    }

    @Synchronized
    fun finishFromLast(sessionInfo: ReportRecord, calcDurationKey: String) {
        val cur = current
        if (cur == null) {
            return
        }
        if (history.isEmpty()) {
            return
        }
        val last = history.last
        sessionInfo.calcDuration(last, calcDurationKey)
        appendRecord(sessionInfo)
    }

    @Synchronized
    fun addRecord(sessionInfo: ReportRecord) {
        appendRecord((sessionInfo))
    }



    @Synchronized
    fun flush() {
        if (!hasCurrent()) {
            return
        }
        val params = hashMapOf<String, String>()
        // Later records overwrite earlier ones on equal keys, so a failure's ads_code replaces the
        // start record's zero code.
        for (record in history) {
            params.putAll(record.data)
        }
        if (!AdsManager.instance.isDebugMode){
            if (params[ReportKeys.ADS_TYPE] == ReportKeys.TYPE_2){
                AdLog.debug("全链路1: ${JsonUtils.toJsonSafe(params)}", "HBAndroidMobileAds_Splash")
            }else{
                AdLog.debug("全链路: ${JsonUtils.toJsonSafe(params)}")
            }
        }
        AdsManager.instance.trackingListener?.trackEvent(
            "apm_ads_profit_point",
            "market",
            params
        )
        // Clearing current makes a repeated flush do nothing; history stays until the next start.
        current = null
    }

    private fun appendRecord(record: ReportRecord) {
        history.addLast(record)
    }
}
