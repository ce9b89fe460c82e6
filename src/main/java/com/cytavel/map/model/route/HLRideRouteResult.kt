/*
 * Mutable riding result holding the query options, an error and the riding paths; options and
 * error start null.
 */
package com.cytavel.map.model.route

import com.amap.api.services.route.RidePath
import com.cytavel.map.model.base.HLLBSErrorInfo

/**
 * Ride result paired with its options. paths starts empty, so it is never null by default.
 */
class HLRideRouteResult {
    var options: RideRouteOptions? = null
    var error: HLLBSErrorInfo? = null
    var paths: List<RidePath> = ArrayList()
}
