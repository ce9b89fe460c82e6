package com.cytavel.map.ubt.event

/**
 * description : 配置UBT自定义事件，需要上报什么事件在里面新增即可
 */

object MapEvents {

    //POI搜索：
    fun poiSearch() = HLMapCustomEvent("map.poi.search")

    //智能POI搜索：
    fun smartPoiSearch() = HLMapCustomEvent("map.poi.search.smart")

    //路线规划：
    fun routeSearch() = HLMapCustomEvent("map.route.search")

    //路线搜索完毕触发上报：
    fun routeSearchStatistics() = HLMapCustomEvent("apm_Map_RouteSearch_Statistics")

    //rgc曝光：
    fun rgcExposure() = HLMapCustomEvent("triggerExpose_Map_Rgc_Statistics", "aiplt")

}
