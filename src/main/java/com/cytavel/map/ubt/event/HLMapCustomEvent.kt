package com.cytavel.map.ubt.event

import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.UbtEvent

/**
 * description : 地图-自定义事件
 */
data class HLMapCustomEvent(
    var pointId: String = "",
    var categoryId: String = "platform"
) : MapEventBase() {
    /**
     * Lists only pointId and categoryId; businessInfo is declared in the base class and does not
     * appear here.
     */
    override fun toString(): String {
        return "HLMapCustomEvent(pointId=$pointId, categoryId=$categoryId)"
    }

    /** The tracking event for this point, carrying the business fields. */
    fun toUbtEvent(): UbtEvent? = UbtEvent(pointId, categoryId).apply {
        putAllBusinessInfo(businessInfo)
    }

    /** Reports the event through the app's tracking (hiubt). */
    fun send() {
        HiUbtManager.getInstance().trackEvent(toUbtEvent())
    }
}
