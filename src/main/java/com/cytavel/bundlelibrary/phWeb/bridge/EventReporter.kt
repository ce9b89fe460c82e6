/*
 * Sends HiUbt tracking events. trackEvent builds a UbtEvent from a point id and a category, which
 * defaults to "hitch", and copies an optional string map into the event's business info.
 */
package com.cytavel.bundlelibrary.phWeb.bridge

import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.UbtEvent

/**
 * 事件上报工具
 *
 * 负责 H5 事件的 HiUbt 埋点上报。
 */
object EventReporter {

    @JvmStatic
    fun trackEvent(pointId: String, params: Map<String, String>?, categoryId: String = "hitch") {
        // Empty point ids are dropped before any event is built.
        if (pointId.isEmpty()) return
        val hiUbtEvent = UbtEvent(pointId, categoryId)
        if (params != null) {
            for ((key, value) in params) {
                // Java callers can pass maps that hold null keys or values; those entries are
                // skipped rather than passed to putBusinessInfo.
                if (key != null && value != null) {
                    hiUbtEvent.putBusinessInfo(key, value)
                }
            }
        }
        HiUbtManager.getInstance().trackEvent(hiUbtEvent)
    }

    @JvmStatic
    fun trackDefaultEvent(isRefresh: Boolean) {
        if (isRefresh) {
            trackEvent("", null)
        } else {
            trackEvent("", null)
        }
    }

    @JvmStatic
    fun trackHitchDefault() {
        trackEvent("", null)
    }
}
