package com.cytavel.map.collection

/**
 * ScanSnapshot class used to store a snapshot of Wi-Fi scan data,
 * including current connection information and a list of scanned Wi-Fi samples.
 */
class ScanSnapshot(
    val connection: WifiConnectionInfo? = null,
    val scanResults: List<WifiSample>? = null
)
