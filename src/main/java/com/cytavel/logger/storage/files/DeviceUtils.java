/*
 * Static helpers that read pixel dimensions from the context's current display metrics and scan
 * network interfaces for an IPv4 address. Nothing is cached here, so DeviceInfo does its own
 * caching.
 */
package com.cytavel.logger.storage.files;

import android.content.Context;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Screen size and local IP address for the device info header of a log file.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * The first IPv4 address that is not a loopback address, or "" when there is none.
     */
    public static String getIp() {
        try {
            // Interfaces and their addresses are walked in the order the system lists them, and
            // the first match returns at once.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no address matched, or after any exception while listing interfaces or
        // addresses ended the scan.
        return "";
    }
}
