package com.cytavel.map.collection

/**
 * WifiSample class used to store Wi-Fi access point information
 * including SSID, BSSID, signal level, and scan timestamp.
 */
class WifiSample(
    val ssid: String,
    val bssid: String,
    val level: Int,
    val timestamp: Long
)
