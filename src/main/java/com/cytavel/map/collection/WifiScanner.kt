package com.cytavel.map.collection

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.SystemClock
import com.cytavel.publicbundle.logger.AppLogger
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

class WifiScanner {

    /**
     * Scans for Wi-Fi point information with the specified maximum count.
     * This function attempts to scan Wi-Fi points for a maximum of 5 seconds. Up to maxCount Wi-Fi points are
     * collected, prioritizing those with the strongest signal strength.
     *
     * If the Wi-Fi points are not updated, cached data may be returned. Data collected within
     * the last minute will be returned if available.
     *
     * @param context The context used to access the Wi-Fi system service.
     * @param maxCount The maximum number of Wi-Fi points to return.
     * @return A list of scanned Wi-Fi points, or null if the scan fails or times out.
     */
    suspend fun scanWifi(context: Context, maxCount : Int): List<WifiSample>? {
        val applicationContext = context.applicationContext
        val wifiManager : WifiManager =applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Shared by both branches; it is filled once per call because the receiver resumes at most
        // once per scan.
        val scanResultList: MutableList<ScanResult> = ArrayList()
        try {
            // If no broadcast arrives within 5000 ms the block yields null instead of throwing.
            return withTimeoutOrNull(5000) {
                suspendCancellableCoroutine { cont ->
                    val wifiScanReceiver = object : BroadcastReceiver() {
                        override fun onReceive(c: Context?, intent: Intent?) {
                            val success = intent?.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)
                            if (success != true) {
                                val wifiScanInfoList = wifiManager.scanResults
                                // ScanResult.timestamp is microseconds since boot; dividing by
                                // 1000 and adding (wall clock - elapsedRealtime) converts it to
                                // wall-clock millis. Cached results are used only if the first
                                // entry falls within the last 60 seconds, e.g. a result 45 s old
                                // passes, 61 s old does not.
                                if (wifiScanInfoList.isNotEmpty() && wifiScanInfoList[0].timestamp / 1000 + System.currentTimeMillis() - SystemClock.elapsedRealtime() >= System.currentTimeMillis() - 60000) {
                                    // Sorting strongest first (level is dBm, so -40 precedes -70)
                                    // makes the maxCount cut below keep the strongest points.
                                    wifiScanInfoList.sortWith { o1, o2 ->
                                        val x = o1.level
                                        val y = o2.level
                                        y.compareTo(x)
                                    }
                                    for (wifiScanInfo in wifiScanInfoList) {
                                        // Only the first maxCount entries are kept; a maxCount of
                                        // zero or less yields an empty list, not null.
                                        if (scanResultList.size < maxCount) {
                                            scanResultList.add(wifiScanInfo)
                                        }
                                    }
                                    val wifiSamples = scanResultList.map {
                                        WifiSample(
                                            ssid = it.SSID,
                                            bssid = it.BSSID,
                                            level = it.level,
                                            timestamp = System.currentTimeMillis() - SystemClock.elapsedRealtime() + it.timestamp / 1000
                                        )
                                    }
                                    // The results are treated as stale cache because the broadcast
                                    // reported no fresh update.
                                    AppLogger.e("Wifi\u4fe1\u606f\u91c7\u96c6\uff1aWifi\u626b\u63cf\u5931\u8d25\uff0c\u91c7\u96c6\u7f13\u5b58\u6570\u636e")
                                    cont.resume(wifiSamples)
                                } else {
                                    // Nothing is resumed here, so the caller waits until the 5
                                    // second timeout returns null.
                                    AppLogger.e("Wifi\u4fe1\u606f\u91c7\u96c6\uff1aWifi\u626b\u63cf\u5931\u8d25,\u672a\u91c7\u96c6\u6570\u636e")
                                }
                            } else {
                                // A fresh scan skips the 60 second age check applied to cached
                                // results.
                                val wifiScanInfoList = wifiManager.scanResults
                                wifiScanInfoList.sortWith { o1, o2 ->
                                    o2.level.compareTo(o1.level)
                                }
                                for (wifiScanInfo in wifiScanInfoList) {
                                    if (scanResultList.size < maxCount) {
                                        scanResultList.add(wifiScanInfo)
                                    }
                                }
                                val wifiSamples = scanResultList.map {
                                    WifiSample(
                                        ssid = it.SSID,
                                        bssid = it.BSSID,
                                        level = it.level,
                                        timestamp = System.currentTimeMillis() - SystemClock.elapsedRealtime() + it.timestamp / 1000
                                    )
                                }
                                cont.resume(wifiSamples)
                            }
                            // The receiver unregisters itself after one broadcast, whether or not
                            // it resumed.
                            c?.unregisterReceiver(this)
                        }
                    }
                    val intentFilter = IntentFilter()
                    intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                    // Registration must happen before startScan so the completion broadcast is not
                    // missed.
                    context.registerReceiver(wifiScanReceiver, intentFilter)
                    wifiManager.startScan()
                }
            }
        }catch (e : Exception){
            // Scan errors fall through to a null result
        }
        // Reached only when an exception was caught; the normal and timeout paths return from
        // inside the try.
        return null
    }

    /**
     * read the information about wifi connection, or null when not connected
     */
    fun readConnectionInfo(context: Context): WifiConnectionInfo? {
        val applicationContext = context.applicationContext
        val wifiManager : WifiManager =applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        // A null bssid is treated as not connected, so connected is always true in the returned
        // object.
        if (wifiInfo != null && wifiInfo.bssid != null) {
            val ssid = wifiInfo.ssid
            val bssid = wifiInfo.bssid
            val rssi = wifiInfo.rssi
            val linkSpeed = wifiInfo.linkSpeed
            return WifiConnectionInfo(
                connected = true,
                ssid = ssid, bssid = bssid, rssi = rssi, linkSpeed = linkSpeed
            )
        }
        return null
    }



}
