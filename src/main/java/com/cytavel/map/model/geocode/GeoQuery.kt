/*
 * Carries the parameters of a geocode query, whose type defaults to TYPE_GD unless the caller sets
 * TYPE_HELLO or another string.
 */
package com.cytavel.map.model.geocode

class GeoQuery {
    companion object GeoQueryCompanion {

        const val TYPE_HELLO = "geo_query_type_hello"

        // 默认的搜索方式
        const val TYPE_GD = "geo_query_type_gd"
    }

    var keyword: String = ""
    var city: String = ""
    var address: String = ""
    var queryType = TYPE_GD
    var sortBy: String = ""
    var filter: String = ""
}
