/*
 * One point of interest; distance and location stay strings, unparsed.
 */
package com.cytavel.map.model.regeo

data class ReGeoPoi(
    var id: String = "",
    var name: String = "",
    var type: String = "",
    var distance: String = "",
    var location: String = "",
    var address: String = ""
)
