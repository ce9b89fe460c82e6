/*
 * Wraps DriveRouteData with status and info codes; Jackson ignores unknown JSON properties during
 * deserialization.
 */
package com.cytavel.map.model.route

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class DriveRouteEntity(
        var status: Int = 0,
        var infoCode: Int = 0,
        var info: String? = "",
        var data: DriveRouteData? = null
)
