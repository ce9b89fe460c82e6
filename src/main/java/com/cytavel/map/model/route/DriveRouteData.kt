/*
 * Holds a drive route result: the origin and destination points plus candidate paths, which
 * default to empty.
 */
package com.cytavel.map.model.route

import com.cytavel.map.model.base.HLLatLonPoint

data class DriveRouteData(
    var originLoc: HLLatLonPoint? = null,
    var destLoc: HLLatLonPoint? = null,
    var paths: ArrayList<DriveRoutePath> = arrayListOf()
)
