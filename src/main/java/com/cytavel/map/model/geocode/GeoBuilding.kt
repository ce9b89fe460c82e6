/*
 * Holds the name and type of a building in a geocoding result; both default to empty strings.
 */
package com.cytavel.map.model.geocode

data class GeoBuilding(
    var name: String = "",
    var type: String = ""
)
