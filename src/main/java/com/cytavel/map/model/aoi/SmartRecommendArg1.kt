/*
 * Has the same four empty-default string fields as RecommendArg1, as a separate type.
 */
package com.cytavel.map.model.aoi

data class SmartRecommendArg1(
    var timestamp: String = "",
    var appKey: String = "",
    var src: String = "",
    var signature: String = ""
)
