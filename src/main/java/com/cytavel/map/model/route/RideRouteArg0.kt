/*
 * Data class pairing a ride route's origin and destination, both null by default.
 */
package com.cytavel.map.model.route

import com.cytavel.map.model.base.HLLatLonPoint

data class RideRouteArg0(
        var origin: HLLatLonPoint? = null,
        var destination: HLLatLonPoint? = null
)
