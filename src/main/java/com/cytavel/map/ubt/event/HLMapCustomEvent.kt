package com.cytavel.map.ubt.event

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
}
