/*
 * Holds two lists of candidate points, one for route origins and one for destinations, each
 * starting empty.
 */
package com.cytavel.map.model.drive

import com.cytavel.map.model.base.HLLatLonPoint

data class DrivePointData(var routeOriginOpt: ArrayList<HLLatLonPoint> = arrayListOf(),
                          var routeDestOpt: ArrayList<HLLatLonPoint> = arrayListOf()) {
    /**
     * Prints both lists through the lists' own string form, so each point appears as its own
     * toString gives it.
     */
    override fun toString(): String {
        return "DrivePointData(routeOriginOpt=$routeOriginOpt, routeDestOpt=$routeDestOpt)"
    }
}
