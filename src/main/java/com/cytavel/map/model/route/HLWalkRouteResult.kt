/*
 * Mutable walking result holding the query options, an error and the walking paths; options and
 * error start null.
 */
package com.cytavel.map.model.route

import com.amap.api.services.route.WalkPath
import com.cytavel.map.model.base.HLLBSErrorInfo

/**
 * Walk result paired with its options. paths starts empty rather than null.
 */
class HLWalkRouteResult {
    var options: WalkRouteOptions? = null
    var error: HLLBSErrorInfo? = null
    var paths: List<WalkPath> = ArrayList()
}
