/*
 * Pairs the query parameters that were run with the POI items or the error.
 */
package com.cytavel.map.model.poi

class HLPoiResult {
    var poiQueryParams: HLPoiQueryParams? = null
    var errorInfo: HLPoiErrorInfo? = null
    var poiItems: MutableList<HLPoiItem> = mutableListOf()
}
