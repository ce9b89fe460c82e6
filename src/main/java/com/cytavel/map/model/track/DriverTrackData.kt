/*
 * Payload of a driver track response: a mutable list of track points that starts empty.
 */
package com.cytavel.map.model.track

data class DriverTrackData(
    // 轨迹点列表
    var trackPoints: ArrayList<TrackPoint> = arrayListOf()
)
