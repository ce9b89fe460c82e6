/*
 * Describes one recommended point on a storey; coordinates and distance default to 0.0 when unset.
 */
package com.cytavel.map.model.aoi

data class AoiStoreyRecommendPoint(
    //    表示兴趣面的楼层
    var storey: String = "",
    //    表示上客点id
    var id: String = "",
    //    表示上客点name
    var name: String = "",
    //    表示上客点dlat
    var lat: Double = 0.0,
    //    表示上客点dlon
    var lon: Double = 0.0,
    //    表示上客点距离
    var distance: Double = 0.0,
)
