/*
 * A mutable latitude and longitude pair, both defaulting to 0.0.
 */
package com.cytavel.map.model.base

data class HLLatLonPoint(
    var lat: Double = 0.0, var lng: Double = 0.0
)
