/*
 * Describes one walking path with distance, duration, strategy, drawing points and HLWalkStep
 * steps; it has no toll field.
 */
package com.cytavel.map.model.route

import com.cytavel.map.model.base.HLLatLonPoint

data class WalkRoutePath(
    var distance: Float = 0f,
    var duration: Long = 0,
    var strategy: String = "",
    var polylines: ArrayList<HLLatLonPoint> = arrayListOf(),
    var steps: ArrayList<HLWalkStep> = arrayListOf()
)
