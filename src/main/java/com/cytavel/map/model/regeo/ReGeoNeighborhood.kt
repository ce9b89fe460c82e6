/*
 * Pairs a name with a type; each defaults to an empty string.
 */
package com.cytavel.map.model.regeo

data class ReGeoNeighborhood(
    var name: String = "",
    var type: String = ""
)
