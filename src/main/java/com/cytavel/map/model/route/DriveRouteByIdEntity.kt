/*
 * Wraps a drive route response fetched by id; Jackson skips unknown JSON properties instead of
 * failing.
 */
package com.cytavel.map.model.route

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class DriveRouteByIdEntity(
    var status: Int = 0,
    var infoCode: Int = 0,
    var info: String? = "",
    var data: DriveRouteByIdData? = null,
    var impl: String? = ""
)
