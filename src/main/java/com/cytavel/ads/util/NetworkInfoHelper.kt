/*
 * Reads network state through two independent lookups that catch every exception. getIp scans all
 * interfaces for an IPv4 address and falls back to null; getConnectionType classifies the active
 * network by transport and falls back to CONNECTION_UNKNOWN.
 */
package com.cytavel.ads.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.net.Inet4Address
import java.net.NetworkInterface

/** The device's IPv4 address and connection type for ad requests and tracking URLs. */
object NetworkInfoHelper {
    const val CONNECTION_UNKNOWN = 0
    const val CONNECTION_WIFI = 1
    const val CONNECTION_CELLULAR = 2

    /** The first non-loopback IPv4 address, or null. */
    @JvmStatic
    fun getIp(context: Context): String? = try {
        // Interfaces are taken in the order the system lists them, so when several have IPv4
        // addresses the first listed wins; a null enumeration becomes an empty list and so gives
        // null.
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }?.hostAddress
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun getConnectionType(context: Context): Int = try {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = cm.getNetworkCapabilities(cm.activeNetwork)
        // No active network, or no capabilities for it, gives unknown; Wi-Fi is checked first, so
        // a network with both transports counts as Wi-Fi.
        when {
            caps == null -> CONNECTION_UNKNOWN
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> CONNECTION_WIFI
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> CONNECTION_CELLULAR
            else -> CONNECTION_UNKNOWN
        }
    } catch (e: Exception) {
        CONNECTION_UNKNOWN
    }
}
