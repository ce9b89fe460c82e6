/*
 * Driver track response with a numeric status and optional data; Jackson skips unknown JSON
 * properties instead of failing.
 */
package com.cytavel.map.model.track

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class DriverTrackEntity(
    // 状态码
    var status: Int = 0,
    // 轨迹数据
    var data: DriverTrackData? = null,
)
