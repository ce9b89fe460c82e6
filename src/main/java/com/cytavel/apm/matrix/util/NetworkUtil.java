/*
 * Classifies the device's current connection through ConnectivityManager's NetworkInfo API.
 * getNetWorkType maps the active network to one of the TYPE_ codes, getNetWorkTypeString turns
 * that code into a label, and getProvidersName reads the SIM operator name. Each call queries the
 * system services again; nothing is cached.
 */
package com.cytavel.apm.matrix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network facts for APM records and the log upload: connection state, type and carrier.
 */
public class NetworkUtil {

    /**
     * The numeric values are not in order of speed or generation (Wi-Fi is 4, 5G is 5), so compare
     * these codes by constant, never by size.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_2G = 1;
    public static final int TYPE_3G = 2;
    public static final int TYPE_4G = 3;
    public static final int TYPE_WIFI = 4;
    public static final int TYPE_5G = 5;
    public static final int TYPE_UNKNOWN = 6;

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service yields null, which both callers treat as no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * One of the TYPE_ constants; 4 (TYPE_WIFI) is Wi-Fi.
     */
    public static int getNetWorkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that is still connecting or is disconnected counts as none, the same as having
        // no active network.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        // Any other transport, such as Ethernet or Bluetooth, is reported as unknown rather than
        // none.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return TYPE_UNKNOWN;
        }
        // Mobile networks are graded by their radio subtype: for example, NETWORK_TYPE_HSPAP gives
        // TYPE_3G, LTE gives TYPE_4G and NR gives TYPE_5G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return TYPE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return TYPE_5G;
            // Subtypes not listed, including NETWORK_TYPE_UNKNOWN, fall through to TYPE_UNKNOWN.
            default:
                return TYPE_UNKNOWN;
        }
    }

    public static String getNetWorkTypeString(Context context) {
        switch (getNetWorkType(context)) {
            case TYPE_NONE:
                return "none";
            case TYPE_2G:
                return "2G";
            case TYPE_3G:
                return "3G";
            case TYPE_4G:
                return "4G";
            case TYPE_5G:
                return "5G";
            case TYPE_WIFI:
                return "WIFI";
            // Only TYPE_UNKNOWN reaches this branch, because every other code has its own case.
            default:
                return "unknown";
        }
    }

    /**
     * The SIM's carrier name, or "" when there is no SIM or no telephony.
     */
    public static String getProvidersName(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = manager == null ? null : manager.getSimOperatorName();
            return name == null ? "" : name;
        } catch (SecurityException e) {
            return "";
        }
    }
}
