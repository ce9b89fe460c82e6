package com.cytavel.map.model.geocode

/**
 * Body (arg0) of the in-house geocode query: the address filter and the sort order.
 */
data class GeoAddressQuery(
    var filter: String = "",
    var sortBy: String = ""
)
