package com.cytavel.map.collection

/**
 * WifiConnectionInfo class used to store Wi-Fi connection details
 * including connection status, SSID, BSSID, RSSI and link speed.
 */
class WifiConnectionInfo(
    val connected: Boolean = false,
    val ssid: String,
    val bssid: String,
    val rssi: Int,
    val linkSpeed: Int
)
