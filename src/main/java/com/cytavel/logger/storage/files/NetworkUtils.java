/*
 * Passes the Context straight to NetworkStatusUtils.getNetworkType and returns its answer
 * unchanged; the private constructor stops instances.
 */
package com.cytavel.logger.storage.files;

import android.content.Context;

import com.cytavel.hiubt.utils.NetworkStatusUtils;

/**
 * The network type for the device info header of a log file.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static String getNetwork(Context context) {
        return NetworkStatusUtils.getNetworkType(context);
    }
}
