/*
 * Holds a walking-route planning reply as a status code and an optional data payload; both have
 * defaults (0 and null), so the object can start empty and be filled from JSON.
 */
package com.cytavel.map.model.route

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * 步行路径规划返回的结果
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class WalkRouteEntity(
        var status: Int = 0,
        var data: WalkRouteData? = null
) {
    /**
     * Unknown JSON fields are ignored; the log label reads WalkRouteEntity.
     */
    override fun toString(): String {
        return "WalkRouteEntity(status=$status, data=$data)"
    }
}
