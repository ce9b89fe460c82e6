/*
 * Top-level response with a status code, an optional infoCode and a nullable SmartRecommendData
 * payload.
 */
package com.cytavel.map.model.aoi

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * Jackson skips unknown JSON fields instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class SmartRecommendEntity(
    var status: Int = 0,
    var infoCode: Int? = null,
    var data: SmartRecommendData? = null
)
