/*
 * Times one page load and parse for a MagicLink by creating a PerfSpan at each phase boundary and
 * storing it in a SpanRecorder, then sending the merged span parameters as one event. startLoad
 * must come first: it clears the recorder and makes the load-start span the reference that every
 * later span measures total_during against. Each phase start is stored under its *_START key, and
 * the matching report*End method looks it up to compute the phase duration from the two spans'
 * timestamps. Nothing is sent until a parse end, a parse failure or a network failure calls
 * flushRecorder, while method and HTTP errors are sent at once as separate events.
 */
package com.cytavel.magiccube.v2.monitor.trace

import com.alibaba.fastjson.JSONObject
import com.cytavel.magiccube.util.StatsReporter
import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.v2.MagicLink
import com.cytavel.magiccube.v2.binding.RequestInfo
import com.cytavel.magiccube.v2.config.CubeManager
import com.cytavel.magiccube.v2.monitor.EventNames
import com.cytavel.magiccube.v2.monitor.StatusCode
import java.util.UUID

/**
 * 记录一次加载、解析流程的各阶段打点并上报
 */
class PageLoadTracker(
    private val reqInfo: MagicLink
) {

    /** 本次加载的sessionId */
    private var sessionId: String = UUID.randomUUID().toString()

    /** 持有本次加载的打点信息 */
    private val recorder = SpanRecorder()

    /**
     * The recorder's current span, which is the load-start span set by the latest startLoad, or
     * null before the first one.
     */
    private val lastSpan: PerfSpan?
        get() = recorder.currentSpan

    /**
     * Trackers match only when their sessionId strings are equal; a null other never matches.
     */
    fun isSameSession(other: PageLoadTracker?): Boolean {
        if (other == null) {
            return false
        }
        return sessionId == other.sessionId
    }

    /**
     * Only spans created after this call get the new id; spans already recorded keep the old one
     * and the recorder is not cleared.
     */
    fun renewSessionId() {
        sessionId = UUID.randomUUID().toString()
    }

    fun startLoad() {
        val span = PerfSpan(sessionId).recordStart(EventNames.LOAD_START_KEY)
            .putParam(EventNames.STATE, StatusCode.LOAD_START.toString())
            .putParam(EventNames.SESSION, sessionId)
        // lastSpan is still the previous load's start span here, so the first call writes no
        // total_during and a later call writes the gap between the two load starts.
        addCommonParams(span)
        // startSpan drops every span recorded so far before storing this one.
        recorder.startSpan(span, EventNames.LOAD_START_KEY)
    }

    /**
     * Puts the value from StatsReporter.mapStatus in fail_reason and the message in fail_desc;
     * nothing is flushed, so the data waits for a later flush.
     */
    fun failLoad(statusCode: Int, message: String?) {
        reportLoadEnd(
            StatusCode.LOAD_FAILED,
            StatsReporter.mapStatus(statusCode),
            message
        )
    }

    fun finishLoad() {
        reportLoadEnd(StatusCode.LOAD_FINISHED)
    }

    /**
     * Identical to finishLoad.
     */
    fun finishLoadSuccess() {
        reportLoadEnd(StatusCode.LOAD_FINISHED)
    }

    /**
     * Appended with endSpan rather than startSpan so the earlier spans survive; the
     * LOAD_NET_START_KEY key lets reportNetLoadEnd find it.
     */
    fun startNetLoad() {
        // The "-1" remains as load_net_during in the sent data unless a later end span writes a
        // real duration under the same key, because reportProfit lets later spans overwrite
        // earlier keys.
        val span = PerfSpan(sessionId).recordStart(EventNames.LOAD_NET_START_KEY)
            .putParam(EventNames.STATE, StatusCode.NET_LOADING.toString())
            .putParam(EventNames.LOAD_NET_DURING_KEY, "-1")
        addCommonParams(span)
        recorder.endSpan(span, EventNames.LOAD_NET_START_KEY)
    }

    /**
     * Same pattern as startNetLoad for the JS phase, with load_js_during preset to "-1".
     */
    fun startJsLoad() {
        val span = PerfSpan(sessionId).recordStart(EventNames.LOAD_JS_START_KEY)
            .putParam(EventNames.STATE, StatusCode.JS_START.toString())
            .putParam(EventNames.LOAD_JS_DURING_KEY, "-1")
        addCommonParams(span)
        recorder.endSpan(span, EventNames.LOAD_JS_START_KEY)
    }

    fun endJsLoad() {
        reportJsLoadEnd(StatusCode.JS_FAILED)
    }

    fun endJsLoadFailed(statusCode: Int,message: String?) {
        reportJsLoadEnd(StatusCode.JS_ERROR, StatsReporter.mapStatus(statusCode) , message)
    }

    private fun reportJsLoadEnd(
        status: Int,
        failReason: String? = null,
        failDesc: String? = null
    ) {
        // Unlike the other report*End methods, this one runs its body inside runSafely.
        runSafely {
            // Null when startJsLoad was not called since the last startLoad; recordEnd then leaves
            // load_js_during unset.
            val startSpan = recorder.findSpan(EventNames.LOAD_JS_START_KEY)
            val endSpan = PerfSpan(sessionId)
            // recordStart must come before recordEnd, because the duration is this span's start
            // time minus the start span's; e.g. start at 1000 ms and end at 1350 ms gives
            // load_js_during 350.
            endSpan.recordStart(EventNames.LOAD_JS_END_KEY)
            endSpan.putParam(EventNames.STATE, status.toString())
            endSpan.recordEnd(startSpan, EventNames.LOAD_JS_DURING_KEY)
            // A null or blank reason or description is left out rather than sent as an empty
            // value.
            if (!failReason.isNullOrBlank()) {
                endSpan.putParam(EventNames.FAIL_REASON, failReason)
            }
            if (!failDesc.isNullOrBlank()) {
                endSpan.putParam(EventNames.FAIL_DESC, failDesc)
            }
            addCommonParams(endSpan)
            // No key is given, so end spans are only appended to the list and cannot be found by
            // findSpan.
            recorder.endSpan(endSpan)
        }


    }

    private fun reportLoadEnd(
        status: Int,
        failReason: String? = null,
        failDesc: String? = null
    ) {
        // Null if startLoad never ran; load_during is then not written.
        val startSpan = recorder.findSpan(EventNames.LOAD_START_KEY)
        val endSpan = PerfSpan(sessionId)
        endSpan.recordStart(EventNames.LOAD_END_KEY)
        endSpan.putParam(EventNames.STATE, status.toString())
        endSpan.recordEnd(startSpan, EventNames.LOAD_DURING_KEY)
        if (!failReason.isNullOrBlank()) {
            endSpan.putParam(EventNames.FAIL_REASON, failReason)
        }
        if (!failDesc.isNullOrBlank()) {
            endSpan.putParam(EventNames.FAIL_DESC, failDesc)
        }
        addCommonParams(endSpan)
        recorder.endSpan(endSpan)
    }

    /**
     * Writes the network end span with the failure details, then a load end with LOAD_FAILED and
     * no reason, then sends everything; the sent event keeps the net span's fail_reason and
     * fail_desc because the load end span adds neither.
     */
    fun endNetLoadFailed(statusCode: Int, message: String?) {
        reportNetLoadEnd(
            StatusCode.NET_FAILED,
            StatsReporter.mapStatus(statusCode),
            message
        )
        reportLoadEnd(StatusCode.LOAD_FAILED)
        flushRecorder()
    }

    /**
     * Reports the net end with StatusCode.JS_END, then the load end; nothing is flushed here, so
     * these spans wait for the parse flush.
     */
    fun finishNetLoadSuccess() {
        reportNetLoadEnd(StatusCode.JS_END)
        finishLoad()
    }

    private fun reportNetLoadEnd(
        status: Int,
        failReason: String? = null,
        failDesc: String? = null
    ) {
        // If startNetLoad ran, load_net_during is written on this end span and, being added later,
        // replaces the "-1" placeholder at flush.
        val startSpan = recorder.findSpan(EventNames.LOAD_NET_START_KEY)
        val endSpan = PerfSpan(sessionId)
        endSpan.recordStart(EventNames.LOAD_NET_END_KEY)
        endSpan.putParam(EventNames.STATE, status.toString())
        endSpan.recordEnd(startSpan, EventNames.LOAD_NET_DURING_KEY)
        if (!failReason.isNullOrBlank()) {
            endSpan.putParam(EventNames.FAIL_REASON, failReason)
        }
        if (!failDesc.isNullOrBlank()) {
            endSpan.putParam(EventNames.FAIL_DESC, failDesc)
        }
        addCommonParams(endSpan)
        recorder.endSpan(endSpan)
    }

    /**
     * Only nodeType 0 is recorded; any other value returns without touching the recorder.
     */
    fun startParse(nodeType: Int) {
        when (nodeType) {
            0 -> {
                val span = PerfSpan(sessionId).recordStart(EventNames.PARSE_START_KEY)
                    .putParam(EventNames.STATE, StatusCode.PARSE_START.toString())
                addCommonParams(span)
                recorder.endSpan(span, EventNames.PARSE_START_KEY)
            }
            else -> {
                return
            }
        }
    }

    /**
     * Shared failure tail of the vm, node and view fail paths: writes parse_end with PARSE_FAILED
     * and sends all recorded spans.
     */
    private fun failParse() {
        reportParseEnd(StatusCode.PARSE_FAILED)
        flushRecorder()
    }

    /**
     * Called by endViewParse, so a successful view parse is where the session's data is sent;
     * reportProfit keeps the spans, so a second call sends them again.
     */
    fun endParse() {
        reportParseEnd(StatusCode.PARSE_END)
        flushRecorder()
    }

    /**
     * Same end pattern as the other phases but with no failure fields; parse_during stays unset
     * when startParse skipped a non-zero nodeType.
     */
    private fun reportParseEnd(status: Int) {
        val startSpan = recorder.findSpan(EventNames.PARSE_START_KEY)
        val endSpan = PerfSpan(sessionId).recordStart(EventNames.PARSE_END_KEY)
            .putParam(EventNames.STATE, status.toString())
            .recordEnd(startSpan, EventNames.PARSE_DURING_KEY)
        addCommonParams(endSpan)
        recorder.endSpan(endSpan)
    }

    /**
     * Unlike the parse, node and view starts, this takes no nodeType and presets parse_vm_during
     * to "-1".
     */
    fun startVmParse() {
        val span = PerfSpan(sessionId).recordStart(EventNames.PARSE_VM_START_KEY)
            .putParam(EventNames.STATE, StatusCode.VM_START.toString())
            .putParam(EventNames.PARSE_VM_DURING_KEY, "-1")
        addCommonParams(span)
        recorder.endSpan(span, EventNames.PARSE_VM_START_KEY)
    }

    /**
     * Writes the vm failure, then ends the whole parse as failed and flushes.
     */
    fun failVmParse(statusCode: Int, message: String?) {
        reportVmParseEnd(
            StatusCode.VM_FAILED,
            StatsReporter.mapStatus(statusCode),
            message
        )
        failParse()
    }

    /**
     * Success of the vm phase alone sends nothing.
     */
    fun endVmParse() {
        reportVmParseEnd(StatusCode.VM_END)
    }

    private fun reportVmParseEnd(
        status: Int,
        failReason: String? = null,
        failDesc: String? = null
    ) {
        val startSpan = recorder.findSpan(EventNames.PARSE_VM_START_KEY)
        val endSpan = PerfSpan(sessionId).recordStart(EventNames.PARSE_VM_END_KEY)
            .putParam(EventNames.STATE, status.toString())
            .recordEnd(startSpan, EventNames.PARSE_VM_DURING_KEY)
        if (!failReason.isNullOrBlank()) {
            endSpan.putParam(EventNames.FAIL_REASON, failReason)
        }
        if (!failDesc.isNullOrBlank()) {
            endSpan.putParam(EventNames.FAIL_DESC, failDesc)
        }
        addCommonParams(endSpan)
        recorder.endSpan(endSpan)
    }

    /**
     * Only nodeType 0 records a node start; endNodeParse and failNodeParse also skip other values,
     * so node timing covers nodeType 0 alone.
     */
    fun startNodeParse(nodeType: Int) {
        when (nodeType) {
            0 -> {
                val span = PerfSpan(sessionId).recordStart(EventNames.PARSE_NODE_START_KEY)
                    .putParam(EventNames.STATE, StatusCode.NODE_START.toString())
                addCommonParams(span)
                recorder.endSpan(span, EventNames.PARSE_NODE_START_KEY)
            }
            else -> {
                return
            }
        }
    }

    /**
     * Any nodeType other than 0 drops the failure entirely, including failParse and the flush.
     */
    fun failNodeParse(statusCode: Int, message: String?, nodeType: Int) {
        if (nodeType != 0) return
        reportNodeParseEnd(
            StatusCode.NODE_FAILED,
            StatsReporter.mapStatus(statusCode),
            message
        )
        failParse()
    }

    fun endNodeParse(nodeType: Int) {
        if (nodeType != 0) return
        reportNodeParseEnd(StatusCode.NODE_END)
    }

    private fun reportNodeParseEnd(
        status: Int,
        failReason: String? = null,
        failDesc: String? = null
    ) {
        val startSpan = recorder.findSpan(EventNames.PARSE_NODE_START_KEY)
        val endSpan = PerfSpan(sessionId).recordStart(EventNames.PARSE_NODE_END_KEY)
            .putParam(EventNames.STATE, status.toString())
            .recordEnd(startSpan, EventNames.PARSE_NODE_DURING_KEY)
        if (!failReason.isNullOrBlank()) {
            endSpan.putParam(EventNames.FAIL_REASON, failReason)
        }
        if (!failDesc.isNullOrBlank()) {
            endSpan.putParam(EventNames.FAIL_DESC, failDesc)
        }
        addCommonParams(endSpan)
        recorder.endSpan(endSpan)
    }

    fun startViewParse(nodeType: Int) {
        when (nodeType) {
            0 -> {
                val span = PerfSpan(sessionId).recordStart(EventNames.PARSE_VIEW_START_KEY)
                    .putParam(EventNames.STATE, StatusCode.VIEW_START.toString())
                addCommonParams(span)
                recorder.endSpan(span, EventNames.PARSE_VIEW_START_KEY)
            }
            else -> {
                return
            }
        }
    }

    fun failViewParse(statusCode: Int, message: String?, nodeType: Int) {
        if (nodeType != 0) return
        reportViewParseEnd(
            StatusCode.VIEW_FAILED,
            StatsReporter.mapStatus(statusCode),
            message
        )
        failParse()
    }

    fun endViewParse(nodeType: Int) {
        if (nodeType != 0) return
        // The view end span must be recorded before endParse flushes, or parse_view_during would
        // be missing from the sent event.
        reportViewParseEnd(StatusCode.VIEW_END)
        //view渲染完成等于魔方解析完毕
        endParse()
    }

    private fun reportViewParseEnd(
        status: Int,
        failReason: String? = null,
        failDesc: String? = null
    ) {
        val startSpan = recorder.findSpan(EventNames.PARSE_VIEW_START_KEY)
        val endSpan = PerfSpan(sessionId).recordStart(EventNames.PARSE_VIEW_END_KEY)
            .putParam(EventNames.STATE, status.toString())
            .recordEnd(startSpan, EventNames.PARSE_VIEW_DURING_KEY)
        if (!failReason.isNullOrBlank()) {
            endSpan.putParam(EventNames.FAIL_REASON, failReason)
        }
        if (!failDesc.isNullOrBlank()) {
            endSpan.putParam(EventNames.FAIL_DESC, failDesc)
        }
        addCommonParams(endSpan)
        recorder.endSpan(endSpan)
    }

    /**
     * A span gets total_during only when a load-start span exists: its start time minus that
     * span's, e.g. load start at 1000 ms and this span at 1800 ms gives 800; every span gets this
     * key, so the sent value comes from the last span added.
     */
    private fun addCommonParams(span: PerfSpan) {
        span.putParam(EventNames.SCENE, reqInfo.scene)
            .putParam(EventNames.SUB_SCENE, reqInfo.subScene)
            .putParam(EventNames.STYLE_URL, reqInfo.url)
        span.recordEnd(lastSpan, EventNames.TOTAL_DURING)
    }


    /**
     * Sends the merged params of all spans recorded since the last startLoad.
     */
    private fun flushRecorder() {
        recorder.reportProfit()
    }

    /**
     * Sent at once as its own event, apart from the recorder; a null method, argument or message
     * becomes an empty string, and nothing is sent when CubeManager.getEventTracker() returns
     * null.
     */
    fun reportMethodError(
        statusCode: Int,
        message: String?,
        methodName: String?,
        args: String?
    ) {
        val errorReason = StatsReporter.mapStatus(statusCode)
        val map = HashMap<String, String>()
        map[EventNames.METHOD_NAME] = methodName ?: ""
        map[EventNames.ARGUMENTS] = args ?: ""
        map[EventNames.SESSION] = sessionId
        // The raw code is sent next to fail_reason, which holds the value from
        // StatsReporter.mapStatus.
        map["code"] = statusCode.toString()
        map[EventNames.FAIL_DESC] = message ?: ""
        map[EventNames.SCENE] = reqInfo.scene
        map[EventNames.STYLE_URL] = reqInfo.url
        map[EventNames.SUB_SCENE] = reqInfo.subScene
        map[EventNames.FAIL_REASON] = errorReason
        map[EventNames.CHANNEL] = "Android"
        CubeManager.getEventTracker()?.trackClick("apmError_wukobng_action", "market", map)
    }

    /**
     * Like reportMethodError, but in place of method and arguments it sends the request's method,
     * URL and parameters serialized to JSON by fastjson.
     */
    fun reportHttpError(
        requestAdapter: RequestInfo,
        statusCode: Int,
        message: String?
    ) {
        val errorReason = StatsReporter.mapStatus(statusCode)
        val map = HashMap<String, String>()
        map[EventNames.SESSION] = sessionId
        map["code"] = statusCode.toString()
        map[EventNames.FAIL_DESC] = message ?: ""
        map[EventNames.SCENE] = reqInfo.scene
        map[EventNames.STYLE_URL] = reqInfo.url
        map[EventNames.SUB_SCENE] = reqInfo.subScene
        map[EventNames.FAIL_REASON] = errorReason
        map["http_action"] = requestAdapter.getMethod()
        map["http_module"] = requestAdapter.getUrl()
        map["http_params"] = JSONObject.toJSONString(requestAdapter.getParams())
        map[EventNames.CHANNEL] = "Android"

        CubeManager.getEventTracker()?.trackClick("apmError_wukobng_action", "market", map)
    }

}
