/*
 * Holds a route result by id: optional origin and destination points plus a mutable list of
 * DriveRoutePath entries, empty by default.
 */
package com.cytavel.map.model.route

import com.cytavel.map.model.base.HLLatLonPoint

data class DriveRouteByIdData(
        var originLoc: HLLatLonPoint? = null,
        var destLoc: HLLatLonPoint? = null,
        var paths: ArrayList<DriveRoutePath> = arrayListOf()
) {
    override fun toString(): String {
        return "DriveRouteByIdData(originLoc=$originLoc, destLoc=$destLoc, paths=$paths)"
    }
}
