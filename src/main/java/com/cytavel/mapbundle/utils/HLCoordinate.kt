/*
 * A mutable latitude and longitude pair that defaults to 0.0, 0.0.
 */
package com.cytavel.mapbundle.utils

data class HLCoordinate(
    var latitude: Double = 0.0,
    var longitude: Double = 0.0
)
