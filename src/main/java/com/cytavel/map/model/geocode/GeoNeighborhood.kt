/*
 * Holds a neighborhood's name and type, both defaulting to empty strings.
 */
package com.cytavel.map.model.geocode

data class GeoNeighborhood(var name:String="",var type:String="")
