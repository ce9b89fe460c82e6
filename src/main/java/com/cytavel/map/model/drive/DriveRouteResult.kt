/*
 * Driving route result that holds the route parameters, the route's points and via points, and any
 * error, all as mutable properties; route and error start null.
 */
package com.cytavel.map.model.drive

import com.cytavel.map.model.base.HLLBSErrorInfo
import com.cytavel.map.model.base.HLLatLonPoint

/**
 * Points and viaPoints start as empty lists rather than null, so callers can iterate without a
 * null check even when error is set.
 */
class DriveRouteResult {

    var route: DriveRouteParams? = null

    var points: List<HLLatLonPoint> = arrayListOf()

    var viaPoints: List<HLLatLonPoint> = arrayListOf()

    var error: HLLBSErrorInfo? = null
}
