/*
 * Scans every network interface on each call and returns the first qualifying address as text, so
 * interface order decides which address wins. The context argument is not used.
 */
package com.cytavel.allpay.utils

import android.content.Context
import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * The device's own IPv4 address, sent with a payment as the client IP.
 */
object IpUtils {

    /** The first non-loopback IPv4 address of an interface that is up, or "" when there is none. */
    @JvmStatic
    fun getClientIp(context: Context): String {
        // Any exception while reading the interfaces yields "", the same result as finding no
        // address.
        return try {
            NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
                .filter { it.isUp && !it.isLoopback }
                .flatMap { it.inetAddresses.toList() }
                .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }
                ?.hostAddress ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
