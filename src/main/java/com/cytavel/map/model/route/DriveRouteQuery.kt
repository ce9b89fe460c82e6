/*
 * Describes a drive route request that presets queryType to HELLO_QUERY_TYPE; GD_QUERY_TYPE is the
 * only other constant it offers, and extra defaults to empty.
 */
package com.cytavel.map.model.route

/**
 * 驾车路径规划信息
 */
class DriveRouteQuery : BaseRouteQuery() {

    override var queryType: String = HELLO_QUERY_TYPE

    var extra: String = ""

    companion object {
        /**
         * 默认的驾车路径规划查询类型
         */
        const val HELLO_QUERY_TYPE = "drive_route_query_type_hello"

        /**
         * GD 地图驾车路径规划
         */
        const val GD_QUERY_TYPE = "drive_route_query_type_gd"
    }
}
