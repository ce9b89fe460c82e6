/*
 * Holds one recommendation payload: recommended points, a main AoiInfo plus further AoiInfo
 * entries, a source string and three nullable sorb integers.
 */
package com.cytavel.map.model.aoi

data class SmartRecommendData(
    var recommendStopsResultList: ArrayList<SmartRecommendPoint> = arrayListOf(),
    var aoiInfo: AoiInfo? = null,
    var source: String = "",
    var sorbType: Int? = null,
    var sorbReplaceType: Int? = null,
    var sorbDisThreshold: Int? = null,
    var otherAoiInfos: ArrayList<AoiInfo> = arrayListOf()
)
