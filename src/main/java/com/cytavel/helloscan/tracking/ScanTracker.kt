/*
 * Records one scan session's timeline and reports it as a single analytics event. The start time
 * is taken at construction, and the other times are set by markReady, markScanDone and
 * markWindowFocus. appendPathStep builds a semicolon-terminated trail of step names, and start and
 * markReady add their own steps to it. report reads the trail and all the times, derives three
 * durations, and uses 0 for any duration whose marks were never set.
 */
package com.cytavel.helloscan.tracking

import com.cytavel.android.component.logger.core.LoggerManager
import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.UbtEvent

class ScanTracker {

    companion object {
        const val NEW_SCAN_PATH = "newScanPath"
        const val SCAN_PROCESS_PATH = "scan_process_path"
        const val SCAN_EXCEPTION = "scan_exception"
        const val INIT_VIEW = "initView"
        const val CREATE = "create"
        const val SCAN_READY = "scanReady"
        const val L_RESUME = "lResume"
        const val L_PAUSE = "lPause"
        const val L_START = "lStart"
        const val L_STOP = "lStop"
        const val SWITCH_LIGHT = "switchLight"
        const val ADD_REMOTE_VIEW_FINISH = "addRemoteViewFinish"
        const val RESULT = "result"
        const val P_START = "pStart"
        const val P_GRANT = "pGrant"
        const val P_GRANT_EXCEPTION = "pGrantException"
        const val P_DENY = "pDeny"
        const val P_DENY_EXCEPTION = "pDenyException"
        const val P_BACK_FROM_SETTING = "pBackFromSetting"
        const val SCAN_ERROR = "scanError"
    }

    /**
     * Taken at construction rather than in start(), and used as the reference for the ready and
     * window-focus durations.
     */
    private val startTimeMillis: Long = System.currentTimeMillis()
    /**
     * A value of 0 means the mark was never set, and report then emits 0 for the durations that
     * depend on it.
     */
    private var readyTimeMillis: Long = 0
    private var scanDoneTimeMillis: Long = 0
    private var focusTimeMillis: Long = 0

    private val processPath = StringBuilder()

    fun start() {
        LoggerManager.log(NEW_SCAN_PATH, "-scan_tracker markStart")
        appendPathStep(INIT_VIEW)
    }

    /**
     * Mark scan view ready
     */
    fun markReady() {
        readyTimeMillis = System.currentTimeMillis()
        appendPathStep(SCAN_READY)
    }

    /**
     * Mark scan done
     */
    fun markScanDone() {
        scanDoneTimeMillis = System.currentTimeMillis()
    }

    fun markWindowFocus(hasFocus: Boolean) {
        // Only the first focus gain is kept, so later focus changes leave the measured delay
        // unchanged.
        if (hasFocus && 0L == focusTimeMillis) {
            focusTimeMillis = System.currentTimeMillis()
        }
    }

    /**
     * Appends "point>results;", joining the non-null results with ':'. For example, ("result",
     * "ok", null, "x") gives "result>ok:x;".
     */
    fun appendPathStep(point: String, vararg result: String?) {
        processPath.apply {
            append(point)
            if (result.isNotEmpty()) {
                append(">")
                // Counts nulls as well, so ("result", null, "x") yields "result>:x;", with a colon
                // placed before the first printed value.
                var stepCount = 0
                result.forEach {
                    if (it != null) {
                        if (stepCount > 0) {
                            append(":")
                        }
                        append(it)
                    }
                    stepCount++
                }
            }
            append(";")
        }
    }

    /**
     * Report the collected scan path and durations
     */
    fun report() {
        // Should run after the marks it measures; a mark set later is not included in this event.
        val ubtEvent = UbtEvent(NEW_SCAN_PATH, SCAN_PROCESS_PATH)

        // 外带扫码过程
        ubtEvent.putBusinessInfo("process_path", processPath.toString())

        // 打开扫码页面到解析codereader > onScanReady
        val readyDuration = if (0L < startTimeMillis && 0L < readyTimeMillis) {
            // For example, a start of 1000 and a ready time of 1350 report a readyDuration of 350.
            readyTimeMillis - startTimeMillis
        } else {
            0L
        }
        ubtEvent.putBusinessInfo("readyDuration", readyDuration.toString())

        // onScanReady-codereader延迟大小
        val scanDuration = if (0L < scanDoneTimeMillis && 0L < readyTimeMillis) {
            scanDoneTimeMillis - readyTimeMillis
        } else {
            0L
        }
        ubtEvent.putBusinessInfo("scanDuration", scanDuration.toString())

        // 打开扫码到页面获取window窗口焦点的延迟大小
        val widowFocusDuration = if (0L < focusTimeMillis) {
            if (0L < startTimeMillis) {
                focusTimeMillis - startTimeMillis
            } else {
                0L
            }
        } else {
            0L
        }
        ubtEvent.putBusinessInfo("widowFocusDuration", widowFocusDuration.toString())

        HiUbtManager.getInstance().trackEvent(ubtEvent)
    }
}
