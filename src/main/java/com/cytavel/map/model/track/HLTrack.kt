/*
 * A track with optional start and end points and a points list that starts empty.
 */
package com.cytavel.map.model.track

data class HLTrack(
    // 起点
    var start: TrackPoint? = null,
    // 终点
    var end: TrackPoint? = null,
    // 轨迹点列表
    var points: ArrayList<TrackPoint> = arrayListOf()
)
