/*
 * Records the timeline of one ad load session and sends it as a single tracking event. Each report
 * method builds a timestamped ReportRecord and hands it to a private ReportChain. The chain keeps
 * the start record as its reference and also keeps an ordered history. reportStart must run first:
 * without it the chain has no current record, so duration records are dropped and the final flush
 * sends nothing. reportLoadFailed, reportRewardSuccess and reportCreativeFailure end the session
 * through finish. finish flushes the merged data and removes this reporter from its
 * AdSessionManager.
 */
package com.cytavel.ads.reporter

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.platforms.buildThirdPartyParams
import com.cytavel.ads.reporter.ReportKeys.ADS_CODE
import com.cytavel.ads.reporter.ReportKeys.ADS_EXTRA_MESSAGE
import com.cytavel.ads.reporter.ReportKeys.ADS_IMPID
import com.cytavel.ads.reporter.ReportKeys.ADS_LOAD_TYPE
import com.cytavel.ads.reporter.ReportKeys.ADS_MESSAGE
import com.cytavel.ads.reporter.ReportKeys.ADS_SESSION
import com.cytavel.ads.reporter.ReportKeys.ADS_TOTAL_DURING
import com.cytavel.ads.reporter.ReportKeys.ADS_TYPE
import com.cytavel.ads.reporter.ReportKeys.CODE_ZERO
import com.cytavel.ads.reporter.ReportKeys.REWARD_ADS_LOAD_SUCCESS_DURATION
import com.cytavel.ads.reporter.ReportKeys.REWARD_ADS_START_LOAD_TIME
import com.cytavel.ads.reporter.ReportKeys.REWARD_FALLBACK_AD_UNIT_ID
import com.cytavel.ads.reporter.ReportKeys.REWARD_FALLBACK_SUCCESS_DURATION
import com.cytavel.ads.reporter.ReportKeys.REWARD_LOAD_SUCCESS_DURATION
import com.cytavel.ads.reporter.ReportKeys.TYPE_1
import java.util.ArrayList
import java.util.UUID

class AdLoadReporter(private val sessionManager: AdSessionManager, private val impid: String, private val loadType: Int) {
    /**
     * Random for each instance; it keys this reporter in AdSessionManager and is written into the
     * start record under ads_session.
     */
    val sessionId: String = UUID.randomUUID().toString()
    private val chain = ReportChain()
    private var nodes: List<ParamsProvider>? = null

    fun setNodes(list: List<ParamsProvider>?) {
        // A null or empty list leaves the previous providers in place; a non-empty one is copied,
        // so later changes to the caller's list don't reach reportStart.
        if (!list.isNullOrEmpty()){
            this.nodes = ArrayList(list)
        }
    }

    fun reportStart() {
        val record = ReportRecord(sessionId)
        // Provider params go in first, so the fixed keys below overwrite any provider value with
        // the same key.
        nodes?.forEach { node ->
            record.putAll(node.getParams())
        }
        record
            .recordTime(REWARD_ADS_START_LOAD_TIME)
            .put(ADS_TYPE, TYPE_1)
            .put(ADS_IMPID, impid)
            .put(ADS_CODE, CODE_ZERO.toString())
            .put(ADS_SESSION, sessionId)
            .put(ADS_LOAD_TYPE, loadType.toString())
        chain.start(
            record
        )
    }

    fun reportLoadSuccess() {
        val record = ReportRecord(sessionId).recordTime()
        chain.finishDuration(record, REWARD_ADS_LOAD_SUCCESS_DURATION)
    }

    fun reportLoadFailed(code: Int, message: String?) {
        val record =
            ReportRecord(sessionId).recordTime().put(ADS_CODE, code.toString()).put(ADS_MESSAGE, message.orEmpty())
        chain.addRecord(record)
        finish()
    }

    fun reportCreativeSuccess(creativeBean: HBAdCreativeBean) {
        chain.addRecord(ReportRecord(sessionId).recordTime().putAll(buildThirdPartyParams(creativeBean)))
    }

    fun reportRewardSuccess(creativeBean: HBAdCreativeBean) {
        val record =
            ReportRecord(sessionId).recordTime().putAll(buildThirdPartyParams(creativeBean))
        // Measured from the most recent record in the chain; for example, a creative success
        // logged at 1000 ms and this call at 1800 ms gives 800.
        chain.finishFromLast(record, REWARD_LOAD_SUCCESS_DURATION)
        finish()
    }

    fun reportCreativeFailure(code: Int, message: String?, creativeBean: HBAdCreativeBean) {
        val record = ReportRecord(sessionId).recordTime()
            .put(ADS_CODE, code.toString())
            .put(ADS_MESSAGE, message.orEmpty())
            .putAll(buildThirdPartyParams(creativeBean))
        chain.addRecord(record)
        finish()
    }

    fun reportFallbackSuccess(duration: Long) {
        chain.addRecord(ReportRecord(sessionId).recordTime().put(REWARD_FALLBACK_SUCCESS_DURATION, duration.toString()))
    }

    fun reportFallbackAdUnit(adUnitId: String) {
        chain.addRecord(ReportRecord(sessionId).recordTime().put(REWARD_FALLBACK_AD_UNIT_ID, adUnitId))
    }

    fun reportExtraMessage(extraMessage: String) {
        val record = ReportRecord(sessionId).recordTime().put(ADS_EXTRA_MESSAGE, extraMessage)
        chain.addRecord(record)
    }

    /**
     * After this the chain has no current record, so later duration reports are dropped and a
     * second finish sends nothing, though removeSession still runs again.
     */
    private fun finish() {
        val record = ReportRecord(sessionId).recordTime()
        chain.finishDuration(record, ADS_TOTAL_DURING)
        chain.flush()
        sessionManager.removeSession(sessionId)
    }
}
