/*
 * Open base for the track results: optional error info plus a mutable point list that starts
 * empty, extended by TrackBaseResult and TrackExtrasResult.
 */
package com.cytavel.map.model.track

import com.cytavel.map.model.base.HLLBSErrorInfo

open class TrackResult {
    /**
     * 错误信息
     */
    var errorInfo: HLLBSErrorInfo? = null

    /**
     * 轨迹坐标
     */
    var trackPoints: ArrayList<TrackPoint> = arrayListOf()

}
