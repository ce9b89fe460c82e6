/*
 * Reports whether Wi-Fi is switched on, read through the WifiManager of the application context.
 */
package com.cytavel.mapbundle;

import android.content.Context;
import android.net.wifi.WifiManager;

public class NetworkUtils {

    public static boolean isWifiEnabled(Context context) {

        // Any failure, including a missing service, is reported as disabled.
        try {
            WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // This is whether the Wi-Fi radio is on, not whether a network is connected.
            return wifiMgr.isWifiEnabled();
        } catch (Exception e) {
            return false;
        }
    }
}
