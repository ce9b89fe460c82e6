/*
 * Tracks one splash ad session from load through render or failure, and sends it as a single event
 * through its own ReportChain. reportStart must come first, or duration records are dropped and
 * flush sends nothing. reportFailed, reportFailedPending, reportRenderFailure, reportShowFailure
 * and reportRender close the session via finish. finish adds the extras, records the total
 * duration, flushes, and removes the reporter from SplashReporterManager. Several durations are
 * measured from whichever record was appended last, so the order of reports decides what they
 * cover.
 */
package com.cytavel.ads.reporter

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.platforms.buildThirdPartyParams
import java.util.concurrent.ConcurrentHashMap

class SplashReporter(
    private val impid: String,
    private val loadType: Int,
    val sessionId: String,
) {
    private val chain = ReportChain()
    /**
     * Kept apart from the chain and copied into the closing record at finish, so extras added at
     * any time before then reach the sent event.
     */
    private val extras: ConcurrentHashMap<String, String> by lazy {
        ConcurrentHashMap()
    }

    fun addExtras(map: Map<String, String>?) {
        if (map.isNullOrEmpty()) {
            return
        }
        extras.putAll(map)
    }

    // ///////////////// Report Load ////////////////
    fun reportStart(fromPageID: String = "") {
        val record = ReportRecord(sessionId)
            .recordTime(ReportKeys.SPLASH_START_LOAD_TIME)
            .put(ReportKeys.ADS_TYPE, ReportKeys.TYPE_2)
            .put(ReportKeys.ADS_IMPID, impid)
            .put(ReportKeys.ADS_CODE, ReportKeys.CODE_ZERO.toString())
            .put(ReportKeys.ADS_SESSION, sessionId)
            .put(ReportKeys.ADS_LOAD_TYPE, loadType.toString())
            .put(ReportKeys.ADS_FROM_PAGEID, fromPageID)

        chain.start(
            record
        )
    }

    fun reportCreativeLoaded(creativeBean: HBAdCreativeBean) {
        val record = ReportRecord(sessionId).recordTime()
            .addCreative(creativeBean)
            .put("has_download", if (creativeBean._fromCache) "1" else "0")
        chain.finishDuration(record, ReportKeys.SPLASH_LOAD_SUCCESS_DURATION)
    }

    fun reportFailed(code: Int, message: String?) {
        val record = ReportRecord(sessionId)
            .recordTime()
            .put(ReportKeys.ADS_CODE, code.toString())
            .put(ReportKeys.ADS_MESSAGE, message.orEmpty())
        chain.addRecord(record)
        finish()
    }

    fun reportFailedPending(code: Int, message: String?) {
        val record = ReportRecord(sessionId)
            .recordTime()
            .put(ReportKeys.ADS_CODE, code.toString())
            .put(ReportKeys.ADS_MESSAGE, message.orEmpty())
        chain.addRecord(record)
        finish()
    }

    fun reportLoadPending() {
        // This record carries no data, so its effect is to serve as the anchor for a following
        // from-last duration such as reportWaitEnd.
        chain.addRecord(ReportRecord(sessionId).recordTime())
    }

    fun reportAdCreative(adCreativeBean: HBAdCreativeBean) {
        val record = ReportRecord(sessionId).recordTime()
            .putAll(buildThirdPartyParams(adCreativeBean))
        chain.addRecord(record)
    }

    // ///////////////// Report Show ////////////////
    fun reportWaitEnd() {
        val record = ReportRecord(sessionId).recordTime()
        chain.finishFromLast(record, ReportKeys.SPLASH_WAIT_DURATION)
    }

    fun reportThirdSuccess(adCreativeBean: HBAdCreativeBean) {
        val record = ReportRecord(sessionId).recordTime()
            .putAll(buildThirdPartyParams(adCreativeBean))
        // finishFromLast appends the record when the chain has a current record and a history, and
        // addRecord appends it again; either way the next from-last duration is measured from this
        // record.
        chain.finishFromLast(record, ReportKeys.SPLASH_THIRD_SUCCESS_DURATION)
        chain.addRecord(record)
    }

    fun reportThirdFailure(code: Int, message: String?, adCreativeBean: HBAdCreativeBean) {
        val record = ReportRecord(sessionId).recordTime()
            .put(ReportKeys.ADS_CODE, code.toString())
            .put(ReportKeys.ADS_MESSAGE, message.orEmpty())
            .putAll(buildThirdPartyParams(adCreativeBean))
        chain.finishFromLast(record, ReportKeys.SPLASH_THIRD_FAILED_DURATION)
    }

    fun reportRenderFailure(code: Int, message: String?) {
        val record = ReportRecord(sessionId).recordTime()
            .put(ReportKeys.ADS_CODE, code.toString())
            .put(ReportKeys.ADS_MESSAGE, message.orEmpty())
        chain.addRecord(record)
        finish()
    }

    fun reportShowFailure(code: Int, message: String?) {
        val record = ReportRecord(sessionId).recordTime()
            .put(ReportKeys.ADS_CODE, code.toString())
            .put(ReportKeys.ADS_MESSAGE, message.orEmpty())
        chain.addRecord(record)
        finish()
    }

    fun reportRenderStart() {
        // reportRender looks up this node id to measure render time; if there are several such
        // records, the earliest is used.
        chain.addRecord(ReportRecord(sessionId).withNodeId("startRenderNodeId").recordTime())
    }

    fun reportRender() {
        val record = ReportRecord(sessionId).recordTime()
        chain.finishNode(
            record,
            "startRenderNodeId",
            ReportKeys.SPLASH_RENDER_DURATION
        )
        // finish runs even when no render-start record exists; the render duration key is then
        // simply absent.
        finish()
    }

    fun reportLoadSuccessDuration() {
        val record = ReportRecord(sessionId)
        // recordTime runs as an argument, before finishDuration compares this record with the
        // start record.
        chain.finishDuration(
            record.recordTime(),
            ReportKeys.SPLASH_LOAD_SUCCESS_DURATION
        )
    }

    private fun finish() {
        val record = ReportRecord(sessionId).putAll(extras)
        chain.finishDuration(record.recordTime(), ReportKeys.ADS_TOTAL_DURING)
        chain.flush()
        SplashReporterManager.removeReporter(sessionId)
    }
}
