/*
 * Has the same shape as the drive result, for walking: optional origin and destination points and
 * a mutable list of WalkRoutePath entries.
 */
package com.cytavel.map.model.route

import com.cytavel.map.model.base.HLLatLonPoint

data class WalkRouteData(
        var originLoc: HLLatLonPoint? = null,
        var destLoc: HLLatLonPoint? = null,
        var paths: ArrayList<WalkRoutePath> = arrayListOf()
) {
    override fun toString(): String {
        return "WalkRouteData(originLoc=$originLoc, destLoc=$destLoc, paths=$paths)"
    }
}
