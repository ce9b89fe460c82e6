/*
 * Holds one mutable track sample. Every field has a zero default, so a no-argument constructor
 * exists.
 */
package com.cytavel.map.model.track

data class TrackPoint (


        var lat: Double = 0.0,
        var lng: Double = 0.0,
        var source: Int = 0,
        var timestamp: Long = 0L


) {

    override fun toString(): String {
        return "HLTrackPoint(lat=$lat, lng=$lng, source=$source, timestamp=$timestamp)"
    }

}
