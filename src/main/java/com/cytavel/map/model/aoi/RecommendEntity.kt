/*
 * Pairs an integer status with optional RecommendData, which is null when absent.
 */
package com.cytavel.map.model.aoi

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * Jackson skips unknown JSON fields instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RecommendEntity(
        var status:Int = 0,
        var data : RecommendData? =null
)
