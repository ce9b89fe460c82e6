/*
 * Builds analytics events about startup-crash protection (auto-degrade, fix page, crash and
 * auto-fix outcomes) and hands them to HiUbtManager. Each report fills a UbtEvent from the shared
 * crashInfo counters, the current ProtectionScene and RepeatCrashChecker verdicts, then appends it
 * to the shared events list. Result, crash, auto-fix and error reports flush the list at once.
 * reportAutoDegrade and reportFixPage only queue their event, which waits for the next flush.
 * Failures inside a report go to reportCommonError, which swallows its own failures, so an error
 * report never triggers another.
 */
package com.cytavel.startupprotect.protection

import android.util.Log
import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.UbtEvent
import com.cytavel.startupprotect.blacklist.TimeFormatter

object ProtectionEventReporter {
    const val TYPE_ONE = 1
    const val TYPE_TWO = 2
    const val TYPE_THREE = 3
    const val TYPE_FOUR = 4

    /**
     * Flag values written as strings into "status" and "isAutoDegrade": STATE_ONE means yes and
     * STATE_ZERO means no.
     */
    const val STATE_ONE = 1
    const val STATE_ZERO = 0

    /**
     * Read once from StartupProtectionManager when this object is first used. If the manager later
     * replaces its startupCrashInfo, this reference keeps the old instance until it is reassigned
     * here.
     */
    var crashInfo: StartupCrashInfo = StartupProtectionManager.startupCrashInfo

    /**
     * Holds events that have been built but not yet sent. Every report method shares it, and only
     * flushEvents empties it.
     */
    var events: MutableList<UbtEvent> = ArrayList()

    /**
     * Sends the auto-degrade or fix-page outcome as a success ("1") right away.
     */
    fun reportProtectionResult(isAutoDegrade: Boolean) {
        reportResult(isAutoDegrade, true)
    }

    /**
     * Sends the same event as reportProtectionResult but marks it as a failure ("0").
     */
    fun reportFixResult(isAutoDegrade: Boolean) {
        reportResult(isAutoDegrade, false)
    }

    // 上报自动降级或修复页的结果
    private fun reportResult(isAutoDegrade: Boolean, success: Boolean) {
        try {
            // In both branches "status" mirrors the result flag, and business_type tells degrade
            // ("0") from fix page ("1"). For example, reportFixResult(true) yields
            // autoDegradeResult "0", status "0" and business_type "0".
            UbtEvent("bootProtection_result", "platform").run {
                if (isAutoDegrade) {
                    putBusinessInfo("autoDegradeResult", if (success) "1" else "0")
                    putBusinessInfo("status", if (!success) "0" else "1")
                    putBusinessInfo("business_type", "0")
                } else {
                    putBusinessInfo("fixPageResult", if (success) "1" else "0")
                    putBusinessInfo("status", if (success) "1" else "0")
                    putBusinessInfo("business_type", "1")
                }
                fillStartupCount(this)
                events.add(this)
                // This flush also sends any events queued earlier by reportAutoDegrade or
                // reportFixPage.
                flushEvents()
            }
        } catch (e: Exception) {
            reportCommonError(e.message)
        }
    }

    /**
     * Sends queued events in insertion order through the HiUbtManager singleton, then empties the
     * queue. An empty queue returns without touching the manager.
     */
    fun flushEvents() {
        try {
            if (events.isEmpty()) {
                return
            }
            events.forEach {
                HiUbtManager.getInstance().trackEvent(it)
            }
            // If trackEvent throws part-way, this clear is skipped. The whole list, including
            // events already handed over, then stays queued for the next flush.
            events.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 自动降级
     */
    fun reportAutoDegrade() {
        try {
            // This event is only queued, not flushed. It goes out with the next report that calls
            // flushEvents.
            UbtEvent("bootProtection_autoDegrade", "platform").run {
                // With no recorded last crash, the current time is formatted instead, so the field
                // shows the moment of reporting.
                putBusinessInfo(
                    "lastStartupCrashTime",
                    TimeFormatter.format(crashInfo.lastCrashTime ?: System.currentTimeMillis())
                )
                // "status" is STATE_ONE when RepeatCrashChecker judges this degrade a repeat,
                // otherwise STATE_ZERO.
                putBusinessInfo(
                    "status",
                    if (with(RepeatCrashChecker) { crashInfo.checkRepeatDegrade() }) STATE_ONE.toString() else STATE_ZERO.toString()
                )
                fillStartupCount(this)
                events.add(this)
            }
        } catch (e: Exception) {
            reportCommonError(e.message)
        }
    }

    /**
     * 上报修复页事件
     */
    fun reportFixPage() {
        try {
            // Like reportAutoDegrade, this event is only queued and waits for a later flush.
            UbtEvent("bootProtection_fixPage", "platform").run {
                putBusinessInfo(
                    "lastStartupCrashTime",
                    TimeFormatter.format(crashInfo.lastCrashTime ?: System.currentTimeMillis())
                )
                fillStartupCount(this)
                // didShowFixView falls back to 0 when the switch is null. fixType goes through a
                // string template, so a null action becomes the text "null".
                putBusinessInfo("didShowFixView", (crashInfo.fixPageShowedSwitch ?: 0).toString())
                putBusinessInfo("fixType", "${crashInfo.fixPageAction}")
                putBusinessInfo("status", if (with(RepeatCrashChecker) { crashInfo.checkRepeatFixPage() }) STATE_ONE.toString() else STATE_ZERO.toString())
                events.add(this)
            }
        } catch (e: Exception) {
            reportCommonError(e.message)
        }
    }

    /**
     * Adds the four crash-info counters, each as a decimal string with null read as 0, so every
     * event that carries them has all four keys.
     */
    private fun fillStartupCount(event: UbtEvent) {
        event.run {
            putBusinessInfo("startupCount", (crashInfo.startupCount ?: 0).toString())
            putBusinessInfo("startupCrashCount", (crashInfo.startupCrashCount ?: 0).toString())
            putBusinessInfo("homepageCrashCount", (crashInfo.homepageCrashCount ?: 0).toString())
            putBusinessInfo("totalCrashCount", (crashInfo.totalCrashCount ?: 0).toString())
        }
    }


    fun reportCrashInfo(e: Throwable, failedType: Int) {
        try {
            UbtEvent("bootProtection_crashInfo", "platform").run {
                fillStartupCount(this)
                // isAutoDegrade is "1" only when isDegradeMode is exactly true; null counts as
                // "0". In the next field, lastCrashTime 4000 at now 10000 gives "6000", and a
                // missing lastCrashTime gives "0".
                putBusinessInfo("isAutoDegrade", if (crashInfo.isDegradeMode == true) STATE_ONE.toString() else STATE_ZERO.toString())
                //两次崩溃的时间差（毫秒）
                putBusinessInfo(
                    "startupCrashDuringTime",
                    "${System.currentTimeMillis() - (crashInfo.lastCrashTime ?: System.currentTimeMillis())}"
                )
                putBusinessInfo("crashMsg", e.message)

                putBusinessInfo("business_type", "$failedType")
                // pageKey and moduleKey take whatever ProtectionScene holds at this moment, so the
                // scene must be set before reporting. After clearScene they carry the NONE names.
                putBusinessInfo("pageKey", ProtectionScene.group.sceneName)

                putBusinessInfo("moduleKey", ProtectionScene.stage.stageName)
                // The two fields use opposite encodings. "status" is "1" for a repeat within the
                // current group, while eventType is "0" for a repeated exception message and "1"
                // for a new one.
                putBusinessInfo("status", if (with(RepeatCrashChecker) { crashInfo.checkRepeatByGroup(ProtectionScene.group) }) STATE_ONE.toString() else STATE_ZERO.toString())
                putBusinessInfo("eventType", if (with(RepeatCrashChecker) { crashInfo.checkRepeatException(e.message) }) "0" else "1")
                events.add(this)
                flushEvents()
            }
        } catch (e: Exception) {
            reportCommonError(e.message)
        }
    }

    /**
     * Drops null messages without sending anything. Otherwise it sends a bootProtection_catchCrash
     * event and flushes, and its own failures only print a stack trace.
     */
    fun reportCommonError(errorMessage: String?) {
        try {
            if (errorMessage == null) {
                return
            }
            if (StartupProtectionManager.isDebug) {
                Log.e("qxyqxy", "trackCommonError=$errorMessage")
            }
            UbtEvent("bootProtection_catchCrash", "platform").run {
                putBusinessInfo("errorMsg", errorMessage)
                events.add(this)
                flushEvents()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Has the same shape as reportCrashInfo, but for a crash during auto-fix. failedType goes into
     * eventType instead of business_type and is passed as the Int itself rather than a string.
     */
    fun reportAutoFixCrash(e: Throwable, failedType: Int) {
        try {
            UbtEvent("bootProtection_autoFixCrashInfo", "platform").run {
                fillStartupCount(this)
                putBusinessInfo("eventType", failedType)
                putBusinessInfo("isAutoDegrade", if (crashInfo.isDegradeMode == true) STATE_ONE.toString() else STATE_ZERO.toString())
                //两次崩溃的时间差（毫秒）
                putBusinessInfo(
                    "startupCrashDuringTime",
                    "${System.currentTimeMillis() - (crashInfo.lastCrashTime ?: System.currentTimeMillis())}"
                )
                putBusinessInfo("crashMsg", e.message)
                putBusinessInfo("pageKey", ProtectionScene.group.sceneName)
                putBusinessInfo("moduleKey", ProtectionScene.stage.stageName)
                // "status" is "1" when RepeatCrashChecker reports a repeated auto-fix, otherwise
                // "0".
                putBusinessInfo("status", if (!with(RepeatCrashChecker) { crashInfo.checkRepeatAutoFix() }) STATE_ZERO.toString() else STATE_ONE.toString())
                events.add(this)
                flushEvents()
            }
        } catch (e: Exception) {
            reportCommonError(e.message)
        }
    }

}
