/*
 * Collects the inputs of a POI search: position, keyword and type filters, city limits, paging,
 * sort flags, credential strings and the search path to use. By default it asks for page 1 of 20
 * results, with full extensions, through the AMap keyword search.
 */
package com.cytavel.map.model.poi

@Suppress("MemberVisibilityCanBePrivate")
class HLPoiQueryParams {

    companion object {
        const val POI_SEARCH_TYPE_AMAP_KEY_WORD = "poi_search_amap_key_word"
        const val POI_SEARCH_TYPE_HELLO_KEY_WORD = "poi_search_hello_key_word"
        const val POI_SEARCH_TYPE_HELLO_SMART = "poi_search_hello_smart"
    }

    var latitude = 0.0
    var longitude = 0.0
    var geofenceId = ""
    var keyWord = ""
    var types = ""
    var ctgr = ""
    var cityCode = ""
    var cityLimit = false
    var locationCity = ""
    var pageSize = 20
    var pageNum = 1
    var appKey = ""
    var secretKey = ""
    var distance = -1
    var extensions = "all"
    var isDistanceSort = false
    var requireSubPoi = false
    var poiSearchType = POI_SEARCH_TYPE_AMAP_KEY_WORD
    /**
     * 调用端标识
     */
    var useType = ""
    /**
     * Internal, so only code in this module can change it from "V5".
     */
    internal var apiABType = "V5"

}
