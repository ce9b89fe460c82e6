/*
 * Track result that adds an optional TrackBase to the error info and point list inherited from
 * TrackResult.
 */
package com.cytavel.map.model.track

class TrackBaseResult : TrackResult() {
    /**
     * 轨迹信息
     */
    var base: TrackBase? = null
}
