/*
 * Location fields that may each be absent, unlike LocationInfo.
 */
package com.cytavel.map.collection

class NullableLocation(
    val longitude: Double?,
    val latitude: Double?,
    val accuracy: Float?,
    val speed: Float?,
    val bearing: Float?
) {
}
