/*
 * Describes one recommended point by name, coordinates, distance, city and long and short
 * addresses; numbers default to 0.0 and strings to empty.
 */
package com.cytavel.map.model.aoi

data class RecommendPoint(
        var name :String = "",
        var lat : Double = 0.0,
        var lon : Double= 0.0,
        var distance:Double = 0.0,
        var cityName:String = "",
        var cityCode:String = "",
        var longAddr:String = "",
        var shortAddr:String = ""
)
