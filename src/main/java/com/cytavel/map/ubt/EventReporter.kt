/*
 * Turns an event built by the caller's block into a tracking call: only an HLMapCustomEvent
 * becomes a UbtEvent, carrying its point and category ids plus its businessInfo.
 */
package com.cytavel.map.ubt

import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.UbtEvent
import com.cytavel.map.ubt.event.HLMapCustomEvent
import com.cytavel.map.ubt.event.MapEventBase

/**
 * description : 此处仅保留地图自定义的事件上报
 */
object EventReporter {

    /**
     * 上报UBT，仅支持[HLMapCustomEvent]自定义事件
     */
    fun <T : MapEventBase> report(block: () -> T?) {
        block()?.let { event ->
            val property = event.businessInfo
            val type = event.javaClass
            var ubtEvent: UbtEvent? = null

            // A null block result, or any other MapEventBase subtype, leaves ubtEvent null, so
            // nothing is tracked.
            if (HLMapCustomEvent::class.java.isAssignableFrom(type)) {
                val dynamicEvent = event as HLMapCustomEvent
                ubtEvent = UbtEvent(dynamicEvent.pointId, dynamicEvent.categoryId)
                ubtEvent.putAllBusinessInfo(property)
            }
            ubtEvent?.let {
                HiUbtManager.getInstance().trackEvent(it)
            }
        }
    }
}
