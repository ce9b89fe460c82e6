/*
 * Holds one search response: the query, found areas, points, an error and paging counts.
 */
package com.cytavel.map.model.aoi

import com.cytavel.map.model.base.HLLBSErrorInfo

class AoiSearchResult {
    var query: AoiQueryArg? = null
    var aoi: AoiInfo? = null
    var error: HLLBSErrorInfo? = null
    var total: Int? = null
    var pageSize: Int? = null
    var pageCount: Int? = null
    var items: List<SmartRecommendPoint> = ArrayList()
    var aois: ArrayList<AoiInfo> = ArrayList()
    var requestId: String = ""
    /**
     * Page starts at 1; other paging counts start null.
     */
    var page: Int? = 1
}
