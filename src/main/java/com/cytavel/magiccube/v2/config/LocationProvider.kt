/*
 * Read-only host location: coordinates, city name and address.
 */
package com.cytavel.magiccube.v2.config

interface LocationProvider {
    val latitude: Double
    val longitude: Double
    val cityName: String
    val address: String
}
