package com.cytavel.map.ubt.event

/**
 * description : 地图自定义事件UBT基类
 */


open class MapEventBase {
    /**
     * Every key-value pair here is copied into the UbtEvent's business info when EventReporter
     * reports the event.
     */
    var businessInfo = HashMap<String, String>()

    /** Puts each non-null value of [info] into [businessInfo]. */
    fun setBusinessInfo(info: Map<String, String?>) {
        info.forEach { (key, value) -> if (value != null) businessInfo[key] = value }
    }
}
