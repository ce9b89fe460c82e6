/*
 * Track-by-id response with a numeric status and optional data; Jackson ignores unknown JSON
 * properties when reading it.
 */
package com.cytavel.map.model.track

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class HLTrackByIdEntity(
    // 状态码
    var status: Int = 0,
    // 数据
    var data: HLTrackByIdData? = null,
)
