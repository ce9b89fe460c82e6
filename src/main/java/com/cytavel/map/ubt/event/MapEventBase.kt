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
}
