/*
 * Mutable holder for one location's timestamp, accuracy and mode, all zero until assigned.
 */
package com.cytavel.map.location

class LocationStats {
    var timestamp: Long = 0
    var accuracy: Float = 0f
    var mode: Int = 0
}
