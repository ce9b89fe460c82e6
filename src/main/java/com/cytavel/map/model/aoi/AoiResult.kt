/*
 * Carries a search's parameters, an optional error and its result points.
 */
package com.cytavel.map.model.aoi

import com.cytavel.map.model.base.HLLBSErrorInfo

class AoiResult {
    var searchParam: AoiSearchParam? = null
    var error: HLLBSErrorInfo? = null
    var items: List<RecommendPoint> = arrayListOf()
}
