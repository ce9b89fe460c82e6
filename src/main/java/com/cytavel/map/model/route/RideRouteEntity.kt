/*
 * Holds a route response: status and info codes, a message, a count and optional route data.
 */
package com.cytavel.map.model.route

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * Jackson skips unknown JSON fields here instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RideRouteEntity(
    var status: Int = 0, var infoCode: Int = 0, var info: String? = "",
    var count: Int = 0, var data: RideRouteData? = null
)
