/*
 * Holds a location and radius for a recommendation request.
 */
package com.cytavel.map.model.aoi

import com.cytavel.map.model.base.HLLatLonPoint

data class RecommendArgs(var location: HLLatLonPoint? = null,
                         var radius: Float = 200f,
                         ) {
    /**
     * Prints under the label RecommendArg0, not the class name.
     */
    override fun toString(): String {
        return "RecommendArg0(location=" + location + ", radius=" + radius + ")"
    }
}
