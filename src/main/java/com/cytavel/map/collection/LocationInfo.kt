/*
 * Holds one location fix: coordinates, accuracy, motion, timestamp and type codes.
 */
package com.cytavel.map.collection

class LocationInfo(
    val longitude: Double,
    val latitude: Double,
    val accuracy: Float,
    val gpsAccuracyStatus: Int,
    val speed: Float,
    val bearing: Float,
    val currentTime: Long,
    val locationType: Int
) {
}
