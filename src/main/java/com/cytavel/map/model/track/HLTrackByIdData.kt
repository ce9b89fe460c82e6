/*
 * Payload of a track-by-id response: a list of TrackWithOrigin entries that starts empty.
 */
package com.cytavel.map.model.track

data class HLTrackByIdData(
    // 轨迹信息
    var tracks: ArrayList<TrackWithOrigin> = arrayListOf()
)
