/*
 * Holds one traffic slice's length, status text and polyline; in the sample, the polyline is a
 * series of semicolon-separated points, each given as three comma-separated numbers.
 */
package com.cytavel.map.model.route

/**
 "distance": 466,  距离
 "status": "畅通",   状态
 "polyline": "39.90132,116.39787,0.00011;39.90127,116.39776,0.00011;39.90111,116.39758,0.00011;39.90097,116.3975,0.00011"
 */
data class RouteTmc(
        var distance: Int = 0,
        var status: String = "",
        var polyline: String = ""
) {
    override fun toString(): String {
        return "RouteTmc(distance=$distance, status=$status, polyline=$polyline)"
    }
}
