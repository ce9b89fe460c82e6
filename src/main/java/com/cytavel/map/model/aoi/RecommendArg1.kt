/*
 * Holds four mutable string fields for a recommendation request, each defaulting to empty.
 */
package com.cytavel.map.model.aoi

data class RecommendArg1(
        var timestamp:String="",
        var appKey:String="",
        var src:String="",
        var signature:String=""
)
