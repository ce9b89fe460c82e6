/*
 * Holds the returned POIs and an optional error, without any query parameters.
 */
package com.cytavel.map.model.poi

class HLPoiWebResult {
    var pois: MutableList<HLPoiItem> = mutableListOf()
    var errorInfo: HLPoiErrorInfo? = null
}
