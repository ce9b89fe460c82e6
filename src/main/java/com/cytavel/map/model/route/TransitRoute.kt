/*
 * Describes a transit route option that extends RouteMetrics with segment groups, which are null
 * by default, plus a description, transfer count and toll figures.
 */
package com.cytavel.map.model.route

class TransitRoute : RouteMetrics() {
    var id: Int = 0
    var segments: List<RouteSegmentGroup>? = null

    var description: String = ""
    var distance2: Float = 0.toFloat()
    var duration: Float = 0.toFloat()

    var transferCount: Int = 0
    var tolls: Float = 0.toFloat()
    var tollDistance: Float = 0.toFloat()
}
