/*
 * Track result that adds an optional TrackExtras to the inherited error info and point list.
 */
package com.cytavel.map.model.track

class TrackExtrasResult : TrackResult() {
    /**
     * 轨迹信息
     */
    var trackInfo: TrackExtras? = null
}
