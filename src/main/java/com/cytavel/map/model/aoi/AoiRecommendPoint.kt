/*
 * Pairs one storey with its points; data class equality compares both fields.
 */
package com.cytavel.map.model.aoi

data class AoiRecommendPoint(
//    表示兴趣面的楼层
    var storey: String = "",
//    表示兴趣面楼层的推荐上客点集合
    var recommendPoints: ArrayList<AoiStoreyRecommendPoint> = ArrayList()
)
